/*
 * Takes an amount from a keypad callback, rounds it to two decimals, and either passes it to the
 * sale item dialog as its quantity and closes the keypad or shows a range warning. The type
 * argument is not used.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.Toast;

import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class AmountInputListener implements DiscountCallback {
    final SaleFoodDetailDialog dialog;

    AmountInputListener(final SaleFoodDetailDialog saleFoodDetailDialog) {
        super();
        this.dialog = saleFoodDetailDialog;
    }

    @Override
    public final void applyDiscount(final int type, final double amount) {
        try {
            // Rounding happens before the range check, so 10000.004 becomes 10000.0 and is
            // accepted, while 0.004 becomes 0.0 and is rejected.
            double value = CommonUtils.roundDecimal(amount, 2);
            // only values in (0, 10000] are accepted
            if (!(value <= 0.0) && !(value > 10000.0)) {
                this.dialog.applyQuantity(value);
                this.dialog.keypadDialog.dismiss();
            } else {
                Toast.makeText(this.dialog.context, R.string.tips_inputed_number_validaty, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this.dialog.activity, e.toString(), 3);
        }
    }
}
