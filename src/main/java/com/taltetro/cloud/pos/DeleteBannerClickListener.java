/*
 * Clears the stored banner photo list and, when that write succeeds, the path shown on screen.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.Toast;

final class DeleteBannerClickListener implements View.OnClickListener {
    DeleteBannerClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(activity, "删除图片文件设置", Toast.LENGTH_SHORT).show();
        // A null set removes the key; commit writes synchronously and returns false on failure,
        // which leaves the path text unchanged.
        if (activity.doubleScreenPrefs.edit().putStringSet("bannerPhotoPaths", null).commit()) {
            activity.picturePathText.setText("");
        }
    }

    final SettingActivity activity;
}
