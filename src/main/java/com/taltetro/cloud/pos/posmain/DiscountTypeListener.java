/*
 * Rate/amount switch of the discount dialog. It clears any typed value, then sets discountMode to
 * 2 for the rate button or to 1 for any other choice. The hint and the dot key are updated to
 * match.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.Button;
import android.widget.RadioGroup;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.rpos.R;

final class DiscountTypeListener implements RadioGroup.OnCheckedChangeListener {
    final DiscountDialog discountDialog;
    private final Button dotButton;

    DiscountTypeListener(DiscountDialog discountDialog, Button dotButton) {
        this.discountDialog = discountDialog;
        this.dotButton = dotButton;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // A change inside the fast-click window is ignored, which leaves the buffer, the mode and
        // the hint as they were.
        if (ClickGuard.isFastClick()) return;

        // Clearing stops a value typed for one type from being confirmed as the other, for example
        // 85 typed as a rate becoming 85 off.
        discountDialog.inputBuffer.setLength(0); // 清空缓冲区
        discountDialog.inputView.setText(discountDialog.inputBuffer);
        dotButton.setEnabled(checkedId != R.id.btnRate);

        switch (checkedId) {
            case R.id.btnRate:
                discountDialog.discountMode = 2;
                discountDialog.inputView.setHint(R.string.pospay_discountRate);
                break;

            default:
                discountDialog.discountMode = 1;
                discountDialog.inputView.setHint(R.string.pospay_discountedAmount);
                dotButton.setEnabled(true);
                break;
        }
    }
}
