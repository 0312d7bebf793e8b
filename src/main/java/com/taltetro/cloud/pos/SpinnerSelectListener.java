/*
 * Records the position picked in a spinner on the activation dialog.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectListener implements android.widget.AdapterView.OnItemSelectedListener {
    SpinnerSelectListener(ActivationDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The zero-based position is stored as is; the item itself is not read.
        owner.retailIndex = i;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    final ActivationDialog owner;
}
