/*
 * Applies the quantity typed into the dialog's EditText to its QuantityView when the dialog is
 * confirmed.
 */
package com.taltetro.cloud.pos.customview;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 数量输入
 */
final class QuantityInputListener implements DialogInterface.OnClickListener {

    private final EditText view;
    final QuantityView quantityView;

    QuantityInputListener(QuantityView view, EditText editText) {
        this.quantityView = view;
        this.view = editText;
    }

    public final void onClick(DialogInterface dialog, int id) {
        String quantity = this.view.getText().toString();
        // Text rejected by QuantityView.isInteger is ignored, so the view keeps its previous
        // value.
        if (QuantityView.isInteger(quantity)) {
            int value = Integer.parseInt(quantity);
            this.quantityView.setValue(value);
        }
    }
}
