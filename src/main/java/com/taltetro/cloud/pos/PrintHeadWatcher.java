/*
 * Saves the print head title on every edit of its field and then refreshes the bill preview text.
 * The other two TextWatcher callbacks are left empty.
 */
package com.taltetro.cloud.pos;

import android.text.Editable;
import android.text.TextWatcher;

final class PrintHeadWatcher implements TextWatcher {
    private final SettingActivity activity;

    PrintHeadWatcher(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Each change triggers a save, so typing a 10-character title one key at a time writes the
        // setting 10 times.
        SettingActivity.saveSetting("PrintHeadTitle", s.toString());
        String text = activity.buildPreviewText();
        activity.previewContentText.setText(text);
    }
}
