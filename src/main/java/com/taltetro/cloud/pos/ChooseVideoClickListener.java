/*
 * Opens the system document picker, limited to video types, when its view is clicked.
 */
package com.taltetro.cloud.pos;

import android.content.Intent;
import android.view.View;

final class ChooseVideoClickListener implements View.OnClickListener {

    ChooseVideoClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("video/*");
        // Request code 161718 is how the activity's result handling tells this pick apart from the
        // audio one.
        activity.startActivityForResult(Intent.createChooser(intent, "视频"), 161718);
    }

    final SettingActivity activity;
}
