/*
 * Shows an alert dialog with a start and an end DatePicker, plus four shortcut buttons that fill
 * both pickers with a preset range. Pressing the positive button hands the six picked values to
 * the DateRangeSelectionListener; the negative button reports nothing. Months are zero-based
 * throughout, as DatePicker and Calendar use them. Both dates are written to and read back from
 * the saved instance state under six keys.
 */
package com.taltetro.cloud.pos.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.taltetro.cloud.rpos.R;

import java.util.Calendar;

public final class DateRangePickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener, View.OnClickListener, DatePicker.OnDateChangedListener {


    private final DatePicker startPicker;
    private final DatePicker endPicker;
    /**
     * Receives the chosen range; it may be null, in which case confirming reports nothing.
     */
    private final DateRangeSelectionListener listener;

    private Button todayButton;
    private Button weekButton;
    private Button monthButton;
    private Button sevenDaysButton;

    /**
     * Both pickers start on the same given date.
     */
    public DateRangePickerDialog(Context context, DateRangeSelectionListener callBack, int year, int monthOfYear, int dayOfMonth) {
        // The byte argument only picks the private overload and is otherwise unused.
        this(context, callBack, year, monthOfYear, dayOfMonth, (byte) 0);
    }

    private DateRangePickerDialog(Context context, DateRangeSelectionListener callBack, int year, int monthOfYear, int dayOfMonth, byte marker) {
        // Theme 0 lets AlertDialog resolve the default alert dialog theme from the context.
        super(context, 0);

        listener = callBack;
        Context mContext = getContext();

        // 设置对话框的按钮
        this.setButton(BUTTON_POSITIVE, "确 定", this);
        // Like the positive button, this one routes to onClick(DialogInterface, int), which acts
        // only for the positive button.
        this.setButton(BUTTON_NEGATIVE, "取 消", this);
        this.setIcon(0);

        // 添加自定义视图
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_picker_dialog, null);
        setView(view);

        todayButton = (Button) view.findViewById(R.id.buttonToday);
        weekButton = (Button) view.findViewById(R.id.buttonWeek);
        monthButton = (Button) view.findViewById(R.id.buttonMonth);
        sevenDaysButton = (Button) view.findViewById(R.id.buttonSevenDays);

        // 初始化日期选择
        startPicker = (DatePicker) view.findViewById(R.id.datePickerStart);
        endPicker = (DatePicker) view.findViewById(R.id.datePickerEnd);

        // Registering this dialog as the listener makes every picker change reach onDateChanged.
        startPicker.init(year, monthOfYear, dayOfMonth, this);
        endPicker.init(year, monthOfYear, dayOfMonth, this);

        todayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        sevenDaysButton.setOnClickListener(this);
    }

    private void updateStartDate(int year, int month, int day) {
        startPicker.updateDate(year, month, day);
    }

    private void updateEndDate(int year, int month, int day) {
        endPicker.updateDate(year, month, day);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(DialogInterface dialog, int b) {
        if (b == BUTTON_POSITIVE && listener != null) {
            // Clearing focus first commits any value still being typed into a picker's text field
            // before it is read.
            startPicker.clearFocus();
            endPicker.clearFocus();
            listener.onDateRangeSelected(startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                    endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        // Each shortcut starts from the current date and time in the default time zone.
        Calendar cal = Calendar.getInstance();

        switch (view.getId()) {
            case R.id.buttonToday:
                updateStartDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                updateEndDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                break;
            case R.id.buttonWeek: {
                // Today's fields are saved before cal is moved, so the end date stays today.
                int todayYear = cal.get(Calendar.YEAR);
                int todayMonth = cal.get(Calendar.MONTH);
                int i = cal.get(Calendar.DAY_OF_MONTH);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so adding 1 minus it steps
                // back to this week's Sunday: a Wednesday (4) moves back 3 days, a Sunday moves 0,
                // and the step may cross into the previous month.
                cal.add(Calendar.DAY_OF_WEEK, cal.get(Calendar.DAY_OF_WEEK) * -1 + 1);
                updateStartDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                updateEndDate(todayYear, todayMonth, i);
            }
            break;
            case R.id.buttonMonth:
                // The month range runs from day 1 of the current month to today.
                updateStartDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
                updateEndDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                break;
            case R.id.buttonSevenDays:
                // The start keeps today's year and month and subtracts 7 from the day of month; on
                // the 10th it gives the 3rd.
                updateStartDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - 7);
                updateEndDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDateChanged(DatePicker view, int year, int month, int day) {
        // The picker that fired is re-initialised to the date it reported, keeping this dialog as
        // its listener; the other picker is left alone.
        if (view.getId() == R.id.datePickerStart) {
            startPicker.init(year, month, day, this);
        }
        if (view.getId() == R.id.datePickerEnd) {
            endPicker.init(year, month, day, this);
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the six keys that onSaveInstanceState writes; Bundle.getInt yields 0 for any key
        // that is absent.
        int year = savedInstanceState.getInt("start_year");
        int month = savedInstanceState.getInt("start_month");
        int day = savedInstanceState.getInt("start_day");
        startPicker.init(year, month, day, this);

        year = savedInstanceState.getInt("end_year");
        month = savedInstanceState.getInt("end_month");
        day = savedInstanceState.getInt("end_day");
        endPicker.init(year, month, day, this);
    }

    @Override
    public final Bundle onSaveInstanceState() {
        // The pickers' dates are added on top of the dialog's own saved state.
        Bundle state = super.onSaveInstanceState();
        state.putInt("start_year", startPicker.getYear());
        state.putInt("start_month", startPicker.getMonth());
        state.putInt("start_day", startPicker.getDayOfMonth());

        state.putInt("end_year", endPicker.getYear());
        state.putInt("end_month", endPicker.getMonth());
        state.putInt("end_day", endPicker.getDayOfMonth());
        return state;
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }
}
