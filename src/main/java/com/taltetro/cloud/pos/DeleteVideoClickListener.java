/*
 * Clears the stored video path and the path shown on screen.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.Toast;

final class DeleteVideoClickListener implements View.OnClickListener {

    DeleteVideoClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        Toast.makeText(activity, "删除视频文件设置", Toast.LENGTH_SHORT).show();
        // The key is kept with an empty value; commit blocks until written, and the text is
        // cleared only when it reports success.
        if (activity.doubleScreenPrefs.edit().putString("videoPath", "").commit()) {
            activity.videoPathText.setText("");
        }
    }

    final SettingActivity activity;
}
