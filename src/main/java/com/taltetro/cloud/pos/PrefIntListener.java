/*
 * Saves a quantity picked in a custom view under a fixed key, then refreshes the preview text.
 */
package com.taltetro.cloud.pos;

import com.taltetro.cloud.pos.customview.OnQuantitySelectedListener;

final class PrefIntListener implements com.taltetro.cloud.pos.customview.OnQuantitySelectedListener {

    PrefIntListener(SettingActivity activity, String prefKey) {
        this.activity = activity;
        this.prefKey = prefKey;
    }

    @Override
    public void onQuantitySelected(int i) {
        // The number is stored as text, so 3 becomes "3", and the preview is rebuilt only after
        // the save.
        SettingActivity.saveSetting(prefKey, String.valueOf(i));
        String previewContent = activity.buildPreviewText();
        activity.previewContentText.setText(previewContent);
    }

    final SettingActivity activity;
    private final String prefKey;
}
