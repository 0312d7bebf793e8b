/*
 * Saves the advertisement text into the double-screen preferences each time the watched text
 * changes; only afterTextChanged does any work.
 */
package com.taltetro.cloud.pos;

import android.text.Editable;
import android.text.TextWatcher;

final class AdvertiseTextWatcher implements TextWatcher {

    AdvertiseTextWatcher(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // apply writes in the background, so each keystroke stores the whole current text without
        // blocking input.
        activity.doubleScreenPrefs.edit().putString("advertise", editable.toString()).apply();
    }

    final SettingActivity activity;
}
