/*
 * Saves the switch state as the "IsAutoBarcode" setting through SettingActivity.saveSetting:
 * checked stores "Y", unchecked stores "N".
 */
package com.taltetro.cloud.pos;

import android.widget.CompoundButton;

final class AutoAddGoodsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;
    AutoAddGoodsSwitchListener(SettingActivity activity_) {
        activity= activity_;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String autoAddGoods = "";
        if(isChecked){
            autoAddGoods = "Y";
        }else{
            autoAddGoods = "N";
        }
        SettingActivity.saveSetting("IsAutoBarcode", autoAddGoods);
    }
}
