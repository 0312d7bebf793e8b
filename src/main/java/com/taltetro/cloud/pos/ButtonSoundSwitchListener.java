/*
 * Stores the switch state under the "buttonSound" setting through the static
 * SettingActivity.saveSetting, "Y" when checked and "N" when not.
 */
package com.taltetro.cloud.pos;

import android.widget.CompoundButton;

final class ButtonSoundSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;
    ButtonSoundSwitchListener(SettingActivity activity_) {
        activity= activity_;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String BtnSound = "";
        if(isChecked){
            BtnSound= "Y";
        }else{
            BtnSound = "N";
        }
        SettingActivity.saveSetting("buttonSound", BtnSound);
    }
}
