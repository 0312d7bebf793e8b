/*
 * Handles the table number entered before suspending a bill. A value of -1 means no table:
 * tableNum becomes the current millis as text, the pending dialog opens and the pending count is
 * refreshed. Any other value is truncated to an int, so 7.0 becomes "7". An occupied table asks
 * for confirmation and hands the OK to SuspendBillClickListener; a free table gets tableNum and
 * the pending dialog.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class TableNumberCallback implements DiscountCallback {

    final PosMainActivity activity;

    TableNumberCallback(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void applyDiscount(int type, double value) {
        if (value == -1) {
            long time = System.currentTimeMillis();
            activity.saleBill.tableNum = time + "";
            activity.showPendingBillDialog();
            activity.refreshPendingCount();
        } else {
            if (Boolean.valueOf(PosDatabase.hasItemsOnTable((int) value + ""))) {
                String billNo = (int) value + "";
                ToastUtil.showConfirmDialog(activity.context, activity.context.getResources().getString(
                                R.string.addtotable), 0,
                        new SuspendBillClickListener(this, billNo),
                        activity.context.getResources().getString(R.string.OK), null, activity.context.getResources().getString(R.string.CANCEL));
            } else {
                activity.saleBill.tableNum = (int) value + "";
                activity.showPendingBillDialog();
            }
        }
    }
}
