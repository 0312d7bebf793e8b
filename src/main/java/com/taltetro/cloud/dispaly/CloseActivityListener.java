/*
 * Click handler that finishes the KexianActivity it was built with, closing that screen when the
 * bound view is clicked.
 */
package com.taltetro.cloud.dispaly;

import android.view.View;

final class CloseActivityListener implements View.OnClickListener {
    final KexianActivity activity;

    CloseActivityListener(KexianActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }

}
