/*
 * Resets one picture slot on the settings screen: the image returns to the add placeholder, the
 * clear button hides and the stored path is emptied.
 */
package com.taltetro.cloud.pos;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.taltetro.cloud.rpos.R;

final class ClearImageClickListener implements View.OnClickListener {

    ClearImageClickListener(SettingActivity activity, ImageView imageView, ImageView clearView, String prefKey) {
        this.activity = activity;
        this.imageView = imageView;
        this.clearView = clearView;
        this.prefKey = prefKey;
    }

    @Override
    public void onClick(View view) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.add));
        clearView.setVisibility(View.GONE);
        // Both tags become empty strings, so code reading a tag as a path sees no picture rather
        // than the old one.
        clearView.setTag("");
        imageView.setTag("");
        // An empty string is stored under the key; the key itself is not removed.
        SettingActivity.saveSetting(prefKey, "");
    }

    final SettingActivity activity;
    private final ImageView imageView;
    private final ImageView clearView;
    private final String prefKey;
}
