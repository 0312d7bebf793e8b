/*
 * Opens the help center page, in whatever app handles ACTION_VIEW for web addresses, when this
 * view is clicked on the settings screen.
 */
package com.taltetro.cloud.pos;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 打开帮助中心
 */
final class HelpLinkClickListener implements View.OnClickListener {
    final SettingActivity activity;
    HelpLinkClickListener(SettingActivity activity_) {
        activity= activity_;
    }
    @Override
    public void onClick(View v) {
        // startActivity throws ActivityNotFoundException if no app can view the address, and
        // nothing here catches it.
        Uri uri = Uri.parse("http://www.help-center.example/help");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(it);
    }
}
