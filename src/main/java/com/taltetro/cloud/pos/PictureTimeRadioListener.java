/*
 * Stores how long each double-screen picture stays on screen, in milliseconds, based on the
 * checked radio button.
 */
package com.taltetro.cloud.pos;

import android.widget.RadioGroup;

import com.taltetro.cloud.rpos.R;

final class PictureTimeRadioListener implements RadioGroup.OnCheckedChangeListener {
    PictureTimeRadioListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // 2000 is the fallback, so any checked id other than the three listed stores 2000.
        int pictureShowTime = 2000;
        switch (i){
            case R.id.rb_setting_double_screen_5seconds:{
                pictureShowTime = 5000;
                break;
            }
            case R.id.rb_setting_double_screen_10seconds:{
                // The 10-second choice, for instance, stores 10000 ms.
                pictureShowTime = 10000;
                break;
            }
            case R.id.rb_setting_double_screen_15seconds:{
                pictureShowTime = 15000;
                break;
            }

        }
        activity.doubleScreenPrefs.edit().putInt("pictureShowTime", pictureShowTime).apply();
    }

    final SettingActivity activity;
}
