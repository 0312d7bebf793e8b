/*
 * Shows the dialog's warning text while the credited amount field holds a negative number, and
 * hides it otherwise; onCreate registers it on rechargeMoneyEdit.
 */
package com.taltetro.cloud.pos.posmain;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.taltetro.cloud.pos.util.CommonUtils;

final class AmountWatcher implements TextWatcher {

    final RechargeDialog dialog;

    AmountWatcher(RechargeDialog rechargeDialog) {
        this.dialog = rechargeDialog;
    }

    public final void afterTextChanged(Editable editable) {
        // Runs after every edit, so "-5" shows the warning and "5" or "0" hides it.
        if (CommonUtils.parseDoubleSafe(editable.toString()) < 0.0d) {
			this.dialog.warnView.setVisibility(View.VISIBLE);
		}else{
			this.dialog.warnView.setVisibility(View.GONE);
		}
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
