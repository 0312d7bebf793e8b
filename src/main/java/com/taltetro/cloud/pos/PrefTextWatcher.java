/*
 * Saves an edit box's text under a fixed key on every change and then rebuilds the preview text.
 */
package com.taltetro.cloud.pos;

import android.text.Editable;
import android.text.TextWatcher;

final class PrefTextWatcher implements android.text.TextWatcher {

    PrefTextWatcher(SettingActivity activity, String prefKey) {
        this.activity = activity;
        this.prefKey = prefKey;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after each edit; the setting is written first and the preview rebuilt second, so
        // both follow the latest text.
        SettingActivity.saveSetting(prefKey, editable.toString());
        activity.previewContentText.setText(activity.buildPreviewText());
    }

    final SettingActivity activity;
    private final String prefKey;
}
