/*
 * Switches the login screen to quick mode. It hides the normal layout, clears the tenant code,
 * password and operator fields, gives the operator field a plain text keyboard with the quick hint
 * and label, and makes the quick tab white and the normal tab gray.
 */
package com.taltetro.cloud.pos;

import android.graphics.Color;
import android.text.InputType;
import android.view.View;

import com.taltetro.cloud.rpos.R;

final class FasterModeClickListener implements View.OnClickListener {

    final LoginFragment owner;

    FasterModeClickListener(LoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Hides the normal login layout.
        owner.normalLoginLayout.setVisibility(View.GONE);
        // Clears the fields so values typed in the other mode do not carry over.
        owner.tenantCodeEdit.setText(null);
        owner.passwordEdit.setText(null);
        owner.operatorEdit.setHint(R.string.operator_hint);
        // A plain text keyboard.
        owner.operatorEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        owner.operatorEdit.setText(null);
        owner.operatorLabel.setText(R.string.Operator_faster);
        // Gray marks the normal tab as inactive.
        owner.normalLoginTab.setTextColor(owner.getResources().getColor(R.color.gray_color));
        owner.quickLoginTab.setTextColor(Color.WHITE);
    }
}
