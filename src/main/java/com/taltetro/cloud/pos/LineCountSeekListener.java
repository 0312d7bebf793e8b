/*
 * Keeps a line-count setting in step with a seek bar: each progress value updates a label, the
 * preview's line count and the setting stored under the given key.
 */
package com.taltetro.cloud.pos;

import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

final class LineCountSeekListener implements SeekBar.OnSeekBarChangeListener {
    LineCountSeekListener(SettingActivity activity, TextView labelText, TextView previewText, String prefKey) {
        this.activity = activity;
        this.labelText = labelText;
        this.previewText = previewText;
        this.prefKey = prefKey;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Android also calls this for progress set in code, with the flag false, so those changes
        // are saved too.
        Log.i("SettingActivity", "----onProgressChanged----i=" + i + "----flag=" + b);
        // A progress of 3, for example, shows "3行", makes the preview three lines tall and stores
        // "3".
        labelText.setText(i + "行");
        previewText.setLines(i);
        SettingActivity.saveSetting(prefKey, String.valueOf(i));
    }

    /**
     * The touch start and stop callbacks only log, because saving already happens on every
     * progress change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i("SettingActivity", "----onStartTrackingTouch----");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i("SettingActivity", "----onStopTrackingTouch----");
    }

    final SettingActivity activity;
    private final TextView labelText;
    private final TextView previewText;
    private final String prefKey;
}
