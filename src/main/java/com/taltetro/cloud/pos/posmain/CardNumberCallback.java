/*
 * Stores the number entered for a card on both the pending bill and the activity, then continues
 * according to mode. A value of -1 clears both fields; mode 0 goes on to proceedAfterCardNumber.
 * Any other mode prints kitchen bill 1 only when kPrinterType parses to 1. The type argument is
 * unused.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CommonUtils;

final class CardNumberCallback implements DiscountCallback {

    final PosMainActivity activity;

    private final int mode;

    CardNumberCallback(PosMainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void applyDiscount(int type, double value) {
        if (value == -1) {
            activity.pendingBill.cardNo = "";
            activity.cardNo = "";
        } else {
            // The value is truncated to an int, so 12.0 gives cardNo "12" and pendingBill.cardNo
            // "牌号:12".
            activity.pendingBill.cardNo = "牌号:" + ((int) value);
            activity.cardNo = ((int) value) + "";
        }
        if (mode == 0) {
            activity.proceedAfterCardNumber();
        } else {
            int printerType = CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "0"));
            if (printerType == 1)
                activity.printKitchenBill(1);
        }
    }
}
