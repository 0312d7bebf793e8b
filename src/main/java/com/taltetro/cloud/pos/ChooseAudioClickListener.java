/*
 * Opens the system document picker, limited to audio types, when its view is clicked.
 */
package com.taltetro.cloud.pos;

import android.content.Intent;
import android.view.View;

final class ChooseAudioClickListener implements android.view.View.OnClickListener {
    ChooseAudioClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("audio/*");
        // The activity's result handling must recognise request code 131415 to pick up the chosen
        // audio.
        activity.startActivityForResult(Intent.createChooser(intent, "声音"), 131415);
    }

    final SettingActivity activity;
}
