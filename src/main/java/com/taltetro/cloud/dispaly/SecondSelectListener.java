/*
 * Spinner handler that stores the chosen position in the activity's secondSelection, then has the
 * activity refresh its items and send its command, in that order. Clearing the selection does
 * nothing.
 */
package com.taltetro.cloud.dispaly;

import android.view.View;
import android.widget.AdapterView;

final class SecondSelectListener implements AdapterView.OnItemSelectedListener {
    final KexianActivity activity;

    SecondSelectListener(KexianActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
        this.activity.secondSelection = arg2;
        this.activity.refreshItems();
        this.activity.sendCommand();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> arg0) {

    }

}
