/*
 * Switches the login screen back to normal mode. It shows the normal layout, clears the tenant
 * code, password and operator fields, and gives the operator field a phone keypad with the normal
 * hint and label.
 */
package com.taltetro.cloud.pos;

import android.graphics.Color;
import android.text.InputType;
import android.view.View;

import com.taltetro.cloud.rpos.R;

final class NormalModeClickListener implements View.OnClickListener {

    final LoginFragment owner;

    NormalModeClickListener(LoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Shows the normal login fields.
        owner.normalLoginLayout.setVisibility(View.VISIBLE);
        // Clears the fields so values typed in quick mode do not carry over.
        owner.tenantCodeEdit.setText(null);
        owner.passwordEdit.setText(null);
        owner.operatorEdit.setHint(R.string.operator_hint_n);
        // The operator field gets a numeric keypad.
        owner.operatorEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        owner.operatorEdit.setText(null);
        owner.operatorLabel.setText(R.string.Operator_normal);
        // White marks this tab as active.
        owner.normalLoginTab.setTextColor(Color.WHITE);
		// Gray marks the quick tab as inactive, the reverse of FasterModeClickListener.
		owner.quickLoginTab.setTextColor(owner.getResources().getColor(R.color.gray_color));
    }
}
