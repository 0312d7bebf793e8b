/*
 * Keeps the print option string in step with the print-content check boxes, one character per
 * option, and refreshes the preview.
 */
package com.taltetro.cloud.pos;

import android.widget.CompoundButton;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.rpos.R;

final class PrintContentCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    PrintContentCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The current string is read on each change, with "1101111000" used when none is stored,
        // so only the touched position changes.
        String printOption = PosDatabase.getSysParm("xp_prt_op", "1101111000");
        StringBuilder optionBuilder = new StringBuilder(printOption);
        // Positions 1, 2, 3 and 8 hold quantity, sale price, total and original price; for
        // example, unchecking quantity on the default gives "1001111000". Other ids save the
        // string unchanged.
        switch (compoundButton.getId()){
            case R.id.chb_setting_bill_format_printContent_qty: {
                optionBuilder.replace(1, 2, checked ? "1" : "0");
                break;
            }
            case R.id.chb_setting_bill_format_printContent_salePrice:{

                optionBuilder.replace(2, 3, checked ? "1" : "0");
                break;
            }
            case R.id.chb_setting_bill_format_printContent_total:{
                optionBuilder.replace(3, 4, checked ? "1" : "0");
                break;
            }
            case R.id.chb_setting_bill_format_printContent_printoriginalprice: {
                // The stored string needs at least eight characters here, because replace throws
                // when the start index is past the end.
                optionBuilder.replace(8,9, checked ? "1" : "0");
                break;
            }
        }

        SettingActivity.saveSetting("xp_prt_op", optionBuilder.toString());
        String previewContent = activity.buildPreviewText();
        activity.previewContentText.setText(previewContent);
    }

    final SettingActivity activity;
}
