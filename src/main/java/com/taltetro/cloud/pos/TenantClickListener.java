/*
 * Forwards any click on its view to ActivationDialog.onTenantActivateClick; the clicked view
 * itself is not looked at.
 */
package com.taltetro.cloud.pos;

import android.view.View;

final class TenantClickListener implements View.OnClickListener {
    final ActivationDialog activity;
    TenantClickListener(ActivationDialog activity_) {
        activity= activity_;
    }
    @Override
    public void onClick(View v) {
        activity.onTenantActivateClick();
    }
}
