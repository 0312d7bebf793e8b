/*
 * OK button of the discount keypad. It turns the input buffer into a number and applies the range
 * rule of the current discountMode. On success it passes the value to the callback and closes the
 * dialog. A refused value either shows a toast or, in modes 3 and 4, silently keeps the dialog
 * open.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class DiscountConfirmListener implements View.OnClickListener {
    final DiscountDialog discountDialog;

    DiscountConfirmListener(DiscountDialog discountDialog) {
        this.discountDialog = discountDialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            // 防快速连击
            if (ClickGuard.isFastClick()) return;

            String inputStr = discountDialog.inputBuffer.toString();
            // An empty buffer counts as 0.0, which the rate, quantity and table rules below all
            // refuse.
            double inputVal = inputStr.length() == 0 ? 0.0 : CommonUtils.parseDoubleSafe(inputStr);

            // 检查输入值范围
            if (discountDialog.discountMode == 2) {
                // Rates are truncated to whole numbers and must lie from 1 to 99: "85" passes as
                // 85.0, while "0" or "100" bring up message 1013.
                inputVal = (int) inputVal;
                if (inputVal <= 0 || inputVal > 99) {
                    String input1013 = discountDialog.getContext().getString(R.string.pospay_Message1013);
                    Toast.makeText(discountDialog.getContext(), input1013, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (discountDialog.discountMode == 1 && discountDialog.hasMaxAmount) {
                if (inputVal > discountDialog.maxAmount) {
                    String input1014 = discountDialog.getContext().getString(R.string.pospay_Message1014);
                    Toast.makeText(discountDialog.getContext(), input1014, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (discountDialog.discountMode == 3) {
                if (inputVal == 0) {
                    return;
                }
            } else if (discountDialog.discountMode == 4) {
                if (inputVal == 0) {
                    return;
                }
            }
            // With no callback the dialog still closes and the value is dropped.
            if (discountDialog.callback != null) {
                discountDialog.callback.applyDiscount(discountDialog.discountMode, inputVal);
            }
            discountDialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(discountDialog.getContext(), e.toString(), 3);
        }
    }
}
