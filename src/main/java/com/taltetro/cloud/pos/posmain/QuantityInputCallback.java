/*
 * Receives a value from the dialog's keypad and applies it to the sale line, either as a new price
 * (mode 1) or as a whole-percent discount (mode 2). On success it closes the keypad. A failure is
 * printed and shown as a toast, and the keypad stays open.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.Toast;

import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class QuantityInputCallback implements DiscountCallback {
    final SaleFoodDetailDialog dialog;

    QuantityInputCallback(SaleFoodDetailDialog saleFoodDetailDialog) {
        super();
        dialog = saleFoodDetailDialog;
    }

    @Override
    public final void applyDiscount(int mode, double value) {
        // mode 1 改价, mode 2 折扣
        if (mode == 1) {
            // A price outside 0 to 9999999 is ignored without a message, and the keypad stays
            // open.
            if (value < 0.0D || value > 9999999)
                return;
            try {
                dialog.item.isChangePrice = true; //是否改价
                // The false flag makes applyPrice check the rights first, so this may show an
                // authorization alert instead of changing the price.
                dialog.applyPrice(value, false);
                dialog.keypadDialog.dismiss();
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
                ToastUtil.show(dialog.activity, exception.toString(), 3);
            }
            return;
        }
        if (mode != 2)
            return;
        try {
            // The typed value is truncated, so 85.9 becomes 85.
            int discount = Double.valueOf(value).intValue();
            if (discount <= 0 || discount > 100) {
                Toast.makeText(dialog.context, R.string.posmain_Message0006, Toast.LENGTH_LONG).show();
                return;
            }
            dialog.item.isChangePrice = false;
            // The new price is the rate's share of the original price, rounded to two decimals:
            // rate 85 on 20.00 gives 17.00.
            double newPrice = CommonUtils.roundDecimal((float)discount * 0.01F * dialog.item.originalPrice, 2);
            SaleFoodDetailDialog.applyItemDiscount(dialog, discount, newPrice, false);
            dialog.keypadDialog.dismiss();
            // This is written after applyItemDiscount, whose refreshAmounts also sets defaultRate,
            // so the typed rate wins. It is static, so every dialog shares it, and it is stored
            // even when the discount is waiting for authorization.
            SaleFoodDetailDialog.defaultRate = discount;
        } catch (Exception e1) {
            e1.printStackTrace();
            ToastUtil.show(dialog.activity, e1.toString(), 3);
        }
    }
}
