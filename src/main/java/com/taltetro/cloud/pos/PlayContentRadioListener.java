/*
 * Chooses whether the double screen plays photos or video, shows the matching settings panel and
 * stores the choice.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.RadioGroup;

import com.taltetro.cloud.rpos.R;

final class PlayContentRadioListener implements RadioGroup.OnCheckedChangeListener {

    PlayContentRadioListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Starts empty, so a checked id outside the two cases stores an empty playContent and
        // leaves both panels as they are.
        String content = "";
        switch (i){
            case R.id.rb_setting_double_screen_choicePicture: {
                content = "photo";
                // Only one panel is visible at a time: photo shows the picture panel and hides the
                // video one, and video does the reverse.
                activity.picturePanelLayout.setVisibility(View.VISIBLE);
                activity.videoLayout.setVisibility(View.GONE);
                break;
            }

            case R.id.rb_setting_double_screen_choiceVideo: {
                content = "video";
                activity.picturePanelLayout.setVisibility(View.GONE);
                activity.videoLayout.setVisibility(View.VISIBLE);
                break;
            }
        }

        activity.doubleScreenPrefs.edit().putString("playContent", content).apply();
    }

    final SettingActivity activity;
}
