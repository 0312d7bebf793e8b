/*
 * Dialog for the cashier's sales report over a time range. It holds the begin and end calendars,
 * which are edited through pickers and turned into report lines by QueryClickListener2. Those
 * lines live in one shared list that the list adapter shows, printReport sends to a printer, and
 * ReportHandler refreshes or clears on the thread that built the dialog. In debug mode, the end
 * time text comes from the server through ServerTimeTask, and the query is handed to
 * CashReportTask.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.print.BaiFuPrinter;
import com.taltetro.cloud.pos.print.JieBaoPrinter;
import com.taltetro.cloud.pos.print.PrintManager2;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class CashReportDialog extends Dialog {
    /**
     * msgText and msgTime hold 10 and 12, the same codes ReportHandler switches on for a toast and
     * for the server time.
     */
    private final int msgText;
    private final int msgTime;
    AlertDialog resultDialog;
    PosMainActivity posMainActivity;
    Handler handler;

    private int layoutHeight;
    /**
     * Written by ServerTimeTask and shown in endTimeView when message 12 arrives. It stays empty
     * until then.
     */
    String serverZoneTime;
    /**
     * Set to true by EndTimeSetListener once the end time is picked.
     */
    boolean timeChanged;
    TextView endTimeView;
    String beginTime;
    String endTime;
    String timeLabel;
    /**
     * Report text lines. QueryClickListener2 fills them, the adapter shows them, printReport
     * prints them, and ReportHandler clears them on failure.
     */
    final ArrayList reportLines;
    ReportListAdapter reportAdapter;
    Calendar beginCalendar;
    Calendar endCalendar;

    public CashReportDialog(Context context, PosMainActivity posMainActivity2, int height) {
        super(context, R.style.DialogFloating);
        this.msgText = 10;
        this.msgTime = 12;
        this.serverZoneTime = "";
        // The label starts with a full-width space so it lines up with the other labels. onCreate
        // sets it again.
        this.timeLabel = "　" + getContext().getString(R.string.CashReportTimeEnd);
        this.reportLines = new ArrayList();
        this.reportAdapter = null;
        this.beginCalendar = DateUtil.now();
        this.endCalendar = DateUtil.now();
        // A Handler built with no looper argument binds to the current thread's looper, so
        // messages sent from worker threads are handled there.
        this.handler = new ReportHandler(this);
        this.posMainActivity = posMainActivity2;
        this.layoutHeight = height;
    }

    @SuppressLint("SimpleDateFormat")
    static String toMillis(String time) {
        long timeStamp = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(time);
            timeStamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(timeStamp);
    }

    synchronized void startQuery() {
        // A query starts only while no progress dialog is open, so taps during a running query
        // start nothing.
        if (ProgressUtil.progressDialog == null) {
            ProgressUtil.show(getContext(), getContext().getString(R.string.ProgressMessageWait));
            new CashReportTask(this).start();
        }
    }

    @SuppressLint("SimpleDateFormat")
    static String formatTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        long lcc_time = Long.parseLong(time);
        return sdf.format(new Date(lcc_time));
    }

    /**
     * Checks run in order: no printer type means a toast, and an empty report means a silent
     * return. Then UsePrinter 9 selects JieBaoPrinter, an isPosin preference of "8" selects
     * BaiFuPrinter, and any other case prints on a PrintRunner thread.
     */
    synchronized void printReport() {
        PrintManager2 printManager = new PrintManager2();
        if (printManager.getPrinterType() == 0) {
            ToastUtil.showResMessage(getContext(), R.string.CashReportMessage002, 2, false);
            return;
        }
        if (this.reportLines.size() == 0) {
            return;
        }
        String iswaimai = this.posMainActivity.getSharedPreferences("isPosin", Context.MODE_PRIVATE).getString("isPosin", "0");
        if (CommonUtils.parseIntSafe(PosDatabase.getSysParm("UsePrinter", "0")) == 9) {
            try {
                new JieBaoPrinter(this.posMainActivity).printReport(this.reportLines);
            } catch (Exception e) {
                ToastUtil.showMessage(this.posMainActivity, e.toString(), 1);
            }

        } else {
            if (iswaimai.equals("8")) {
                BaiFuPrinter printer = new BaiFuPrinter(this.posMainActivity, this.reportLines);
                try {
                    // The inner finally closes the printer even when printArray throws, and the
                    // outer catch shows errors from either call.
                    try {
                        printer.printArray();
                    } finally {
                        printer.close();
                    }
                } catch (Exception e) {
                    ToastUtil.showMessage(this.posMainActivity, e.toString(), 1);
                }
            } else {
                new PrintRunner(this, printManager).start();
            }

        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cashierreport);
        this.endTimeView = (TextView) findViewById(R.id.tvEndTime);
        this.timeLabel = "　" + getContext().getString(R.string.CashReportTimeEnd);
        if (ApplicationExt.isDebugMode) {
            // In debug mode the end time text is left blank here and is filled in later by
            // ServerTimeTask through message 12.
            new Thread(new ServerTimeTask(this)).start();
        }
        setCanceledOnTouchOutside(true);
        // The default begin is today at 00:00, while the end stays at now.
        this.beginCalendar.set(Calendar.HOUR_OF_DAY, 0);
        this.beginCalendar.set(Calendar.MINUTE, 0);
        this.beginCalendar.set(Calendar.SECOND, 0);
        this.beginCalendar.set(Calendar.MILLISECOND, 0);
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayoutCashReport);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // The list area takes the height passed to the constructor.
        params.height = this.layoutHeight;

        layout.setLayoutParams(params);
        ListView listView = (ListView) findViewById(R.id.listViewReport);
        listView.setDivider(null);

        this.reportAdapter = new ReportListAdapter(getContext(), this.reportLines);

        listView.setAdapter(this.reportAdapter);


        listView.requestFocus();

        String beginTimeLabel = getContext().getString(R.string.CashReportTimeBegin);
        TextView tvBeginTime = (TextView) findViewById(R.id.tvBeginTime);

        // MONTH is 0-based, hence +1.
        tvBeginTime.setText(String.format("%s%04d-%02d-%02d %02d:%02d:%02d", beginTimeLabel, this.beginCalendar.get(Calendar.YEAR), this.beginCalendar.get(Calendar.MONTH) + 1, this.beginCalendar.get(Calendar.DATE), this.beginCalendar.get(Calendar.HOUR_OF_DAY), this.beginCalendar.get(Calendar.MINUTE), this.beginCalendar.get(Calendar.SECOND)));
        if (!ApplicationExt.isDebugMode) {
            // Outside debug mode, the end time shows the local time when the dialog was built,
            // with seconds.
            String endTimeText = String.format("%s%04d-%02d-%02d %02d:%02d:%02d", this.timeLabel, this.endCalendar.get(Calendar.YEAR), this.endCalendar.get(Calendar.MONTH) + 1, this.endCalendar.get(Calendar.DATE), this.endCalendar.get(Calendar.HOUR_OF_DAY), this.endCalendar.get(Calendar.MINUTE), this.endCalendar.get(Calendar.SECOND));
            this.endTimeView.setText(endTimeText);
        }
        tvBeginTime.setOnClickListener(new DateTimePickClickListener(this, tvBeginTime, beginTimeLabel));

        this.endTimeView.setOnClickListener(new EndTimePickClickListener(this));

        TextView tvCashier = (TextView) findViewById(R.id.tvCashier);

        // The cashier is shown as "[code]name", taken from system parameters that default to
        // empty.
        String cashier = "[" + PosDatabase.getSysParm("OperatorCode", "") + "]" + PosDatabase.getSysParm("OperatorName", "");

        tvCashier.setText("　" + getContext().getString(R.string.CashReportButtonCashier) + cashier);
        ((Button) findViewById(R.id.btnQuery)).setOnClickListener(new QueryClickListener2(this));

        ((Button) findViewById(R.id.btnPrint)).setOnClickListener(new PrintClickListener2(this));

        Button btnLogout = (Button) findViewById(R.id.btn_logout);

        btnLogout.setOnClickListener(new LogoutClickListener(this));
        // The logout button gets a listener but is hidden, so it cannot be tapped.
        btnLogout.setVisibility(View.GONE);
    }

}
