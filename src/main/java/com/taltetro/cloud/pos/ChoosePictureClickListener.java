package com.taltetro.cloud.pos;

import android.content.Intent;
import android.view.View;

/**
 * Opens a document picker for any image type. The choice returns to the activity under request
 * code 91011, which adds it to the banner photos.
 */
final class ChoosePictureClickListener implements View.OnClickListener {

    ChoosePictureClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "图片"), 91011);
    }

    final SettingActivity activity;
}
