/*
 * Turns a picked date range into whole-day bounds stored on the dialog, then reloads the list with
 * the current bill-number filter.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.customview.DateRangeSelectionListener;

// 选择日期
final class DatePickedListener implements DateRangeSelectionListener {
    final PosTransactionQueryDialog queryDialog;

    DatePickedListener(PosTransactionQueryDialog view) {
        super();
        this.queryDialog = view;
    }

    @Override
    public final void onDateRangeSelected(int beginYear, int beginMonth,
                                    int beginDay, int endYear, int endMonth, int endDay) {
        // Month values are zero-based here, so the +1 turns index 2 into 3; %d does no zero
        // padding, so month index 2 and day 7 end in "-3-7 00:00:00".
        queryDialog.beginTime = String.format("%d-%d-%d 00:00:00", beginYear,
                beginMonth + 1, beginDay);
        // 23:59:59 makes the end day inclusive; beginTime and endTime are also reused by the
        // handler's reload after printing.
        queryDialog.endTime = String.format("%d-%d-%d 23:59:59", endYear,
                endMonth + 1, endDay);
        queryDialog.searchBills(queryDialog.billNoEdit.getText().toString(), queryDialog.beginTime, queryDialog.endTime);
    }
}
