/*
 * Builds the cashier report when Query is tapped. It turns the two calendars into minute-precision
 * time text. In debug mode it hands off to CashReportDialog.startQuery. Otherwise it loads local
 * payment flows between the two times as epoch milliseconds and writes header, count, cash totals
 * and a grand total into the dialog's shared report lines. It then sends message 1000, so
 * ReportHandler refreshes the list on the handler's thread.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.NotNetDao;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.rpos.R;

import org.apache.http.util.EncodingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

final class QueryClickListener2 implements View.OnClickListener {
    final CashReportDialog dialog;

    QueryClickListener2(CashReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public final void onClick(View paramView) {
        if (!ClickGuard.isFastClick()) {
            // Seconds are forced to 00, so the range runs on whole minutes. For example, an end
            // time of 14:05:37 becomes "14:05:00".
            dialog.beginTime = String.format("%04d-%02d-%02d %02d:%02d:00", this.dialog.beginCalendar.get(Calendar.YEAR), this.dialog.beginCalendar.get(Calendar.MONTH) + 1, this.dialog.beginCalendar.get(Calendar.DATE), this.dialog.beginCalendar.get(Calendar.HOUR_OF_DAY), this.dialog.beginCalendar.get(Calendar.MINUTE));

            dialog.endTime = String.format("%04d-%02d-%02d %02d:%02d:00", this.dialog.endCalendar.get(Calendar.YEAR), this.dialog.endCalendar.get(Calendar.MONTH) + 1, this.dialog.endCalendar.get(Calendar.DATE), this.dialog.endCalendar.get(Calendar.HOUR_OF_DAY), this.dialog.endCalendar.get(Calendar.MINUTE));

            PosMainActivity activity = dialog.posMainActivity;

            if (ApplicationExt.isDebugMode) {
                dialog.startQuery();
            } else {
                try {
                    // 先获取起始时间
                    String time1 = CashReportDialog.toMillis(dialog.beginTime);
                    String time2 = CashReportDialog.toMillis(dialog.endTime);
                    // Earlier lines are cleared first, so a new query replaces the old report
                    // instead of adding to it.
                    dialog.reportLines.clear();
                    ArrayList payFlows = new ArrayList();
                    // The bounds are passed as the millisecond strings from toMillis. A bound that
                    // cannot be parsed becomes "0".
                    NotNetDao.loadPayFlowsByTime(payFlows, time1, time2);

                    int ll = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_prt_len", "40"));

                    // The line width comes from xp_prt_len (default 40) with a floor of 30. For
                    // example, 24 becomes 30, and 40 stays 40.
                    if (ll <= 30) {
                        ll = 30;
                    }
                    StringBuilder sb = new StringBuilder();

                    for (int i = 0; i < ll; ++i) {
                        sb.append('-');
                    }

                    Resources resources = this.dialog.getContext().getResources();

                    this.dialog.reportLines.add("　");

                    String reportTitle = resources.getString(R.string.CashReportTitle);
                    // Centering counts UTF-8 bytes, not characters. With ll = 40 and a 12-byte
                    // title, the padding is (40 - 12) / 2 = 14 spaces. If the title is longer than
                    // the line, the padding is zero or negative and nothing is added.
                    byte[] bs = EncodingUtils.getBytes(reportTitle, "UTF-8");
                    int padding = (ll - bs.length) / 2;

                    for (int j = 0; j < padding; ++j) {
                        reportTitle = " " + reportTitle;
                    }

                    this.dialog.reportLines.add(reportTitle);
                    this.dialog.reportLines.add(sb.toString());

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    String date = simpleDateFormat.format(new Date());
                    String reportDate = resources.getString(R.string.CashReportDate);
                    reportDate = reportDate + date;
                    this.dialog.reportLines.add(reportDate);

                    // The first and last sale time lines appear only when at least one flow was
                    // loaded.
                    if (!payFlows.isEmpty()) {
                        String firstSaleTime = resources.getString(R.string.CashReportFirstTime);
                        // The first sale line reads its time from the last list element, and the
                        // last sale line from element 0.
                        firstSaleTime = firstSaleTime + CashReportDialog.formatTime(((NotNetPayFlow) payFlows.get(payFlows.size() - 1)).time);

                        this.dialog.reportLines.add(firstSaleTime);

                        String lastSaleTime = resources.getString(R.string.CashReportEndTime);
                        lastSaleTime = lastSaleTime + CashReportDialog.formatTime(((NotNetPayFlow) payFlows.get(0)).time);

                        this.dialog.reportLines.add(lastSaleTime);
                    }

                    String count = resources.getString(R.string.CashReportCount);
                    // The count covers every loaded flow, not only cash ones.
                    count = count + String.valueOf(payFlows.size());
                    this.dialog.reportLines.add(count);

                    this.dialog.reportLines.add(sb.toString());

                    CurrencyInfo currencyInfo = PosDatabase.queryPaymentByCode(PaymentType.Cash.getCode());
                    int saleCount = 0;
                    int returnCount = 0;
                    int oddCount = 0;
                    int changeCount = 0;
                    double saleAmount = 0.0D;
                    double returnAmount = 0.0D;
                    double changeAmount = 0.0D;
                    double oddAmount = 0.0D;
                    String cashLabel = "";

                    NotNetPayFlow payFlow;
                    // Only flows whose paymentId equals the cash currency id are counted. Each is
                    // sorted by payFlag and saleWay into sale, return, odd or small change. A cash
                    // flow that fits none of these still turns on the cash heading.
                    for (Iterator iterator = payFlows.iterator(); iterator.hasNext(); ) {
                        payFlow = (NotNetPayFlow) iterator.next();
                        if (payFlow.paymentId == currencyInfo.id) {
                            if (payFlow.payFlag == ChangeType.Pay.ordinal() && payFlow.saleWay == SaleWay.SALE.getCode()) {
                                ++saleCount;
                                saleAmount += payFlow.payAmount;
                            } else if (payFlow.payFlag == ChangeType.Pay.ordinal() && payFlow.saleWay == SaleWay.RETURN.getCode()) {
                                ++returnCount;
                                returnAmount += payFlow.payAmount;
                            } else if (payFlow.payFlag == ChangeType.Odd.ordinal()) {
                                ++oddCount;
                                oddAmount += payFlow.payAmount;
                            } else if (payFlow.payFlag == ChangeType.SmallChange.ordinal()) {
                                ++changeCount;
                                changeAmount += payFlow.payAmount;
                            }
                            cashLabel = "现金";
                        }
                    }

                    if (!TextUtils.isEmpty(cashLabel)) {
                        this.dialog.reportLines.add(cashLabel);
                    }

                    // The total is sales minus the absolute values of returns and change. For
                    // example, sales 100, returns -20 and change 5 give 100 - 20 - 5 = 75. Odd
                    // amounts are listed but not added.
                    double total = 0.0D;

                    if (saleCount != 0) {
                        this.dialog.reportLines.add(this.dialog.posMainActivity.getString(R.string.CashReportSaleCount) + saleCount + "金额:" + saleAmount);
                        total = 0.0D + saleAmount;
                    }

                    if (returnCount != 0) {
                        this.dialog.reportLines.add(this.dialog.posMainActivity.getString(R.string.CashReportReturnCount) + returnCount + "金额:" + returnAmount);
                        total -= Math.abs(returnAmount);
                    }

                    if (changeCount != 0) {
                        this.dialog.reportLines.add(this.dialog.posMainActivity.getString(R.string.CashReportChangeCount) + changeCount + "金额:" + changeAmount);
                        total -= Math.abs(changeAmount);
                    }

                    if (oddCount != 0) {
                        this.dialog.reportLines.add(this.dialog.posMainActivity.getString(R.string.CashReportSaleCount) + oddCount + "金额:" + oddAmount);
                    }

                    this.dialog.reportLines.add(sb.toString());
                    String totalRmbText = resources.getString(R.string.CashReportTotalRMBAmt);
                    totalRmbText = totalRmbText + String.valueOf(total);
                    this.dialog.reportLines.add(totalRmbText);

                    // Code 1000 makes ReportHandler refresh the adapter and dismiss the progress
                    // dialog.
                    Message message = new Message();

                    message.what = 1000;
                    this.dialog.handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
