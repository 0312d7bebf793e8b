/*
 * Switches the kitchen printer between network mode and none when the radio group changes. The
 * network choice sets kitchenPrinterType to 1, shows the kitchen section, makes the three kitchen
 * checkboxes usable and refills every address and port field from stored parameters. The none
 * choice sets it to 0, hides the section, and disables and unchecks the same checkboxes. All the
 * state it changes lives in SettingActivity fields.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.RadioGroup;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.rpos.R;

final class KitchenPortListener implements RadioGroup.OnCheckedChangeListener {
    private final SettingActivity activity;

    KitchenPortListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb__kitchen_bill_port_ip) {// 打开 网口打印
            activity.kitchenPrinterType = 1;
            activity.kitchenLayout.setVisibility(View.VISIBLE);
            // The none branch hides only kitchenLayout, so these inner layouts are set again from
            // their checkboxes whenever network mode is chosen.
            if (activity.morePrintCheck.isChecked()) {
                activity.moreLayout.setVisibility(View.VISIBLE);
            } else {
                activity.moreLayout.setVisibility(View.GONE);
            }
            if (activity.kitchenTotalPrintCheck.isChecked()) {
                activity.kitchenAddressLayout.setVisibility(View.VISIBLE);
            } else {
                activity.kitchenAddressLayout.setVisibility(View.GONE);
            }
            activity.morePrintCheck.setClickable(true);
            activity.oneDishCheck.setClickable(true);
            activity.kitchenTotalPrintCheck.setClickable(true);

            // The fields are reloaded from the stored values each time, so text typed but not yet
            // saved is replaced. Addresses default to empty and every port to "9100".
            activity.kitchenAddress1Edit.setText(PosDatabase.getSysParm("KPrinterIp1", ""));
            activity.kitchenPort1Edit.setText(PosDatabase.getSysParm("KPrinterPort1", "9100"));
            activity.kitchenAddress2Edit.setText(PosDatabase.getSysParm("KPrinterIp2", ""));
            activity.kitchenPort2Edit.setText(PosDatabase.getSysParm("KPrinterPort2", "9100"));
            activity.kitchenAddress3Edit.setText(PosDatabase.getSysParm("KPrinterIp3", ""));
            activity.kitchenPort3Edit.setText(PosDatabase.getSysParm("KPrinterPort3", "9100"));
            activity.kitchenAddress4Edit.setText(PosDatabase.getSysParm("KPrinterIp4", ""));
            activity.kitchenPort4Edit.setText(PosDatabase.getSysParm("KPrinterPort4", "9100"));
            activity.kitchenTotalAddressEdit.setText(PosDatabase.getSysParm("KPrinterTotalIp", ""));
            activity.kitchenTotalPortEdit.setText(PosDatabase.getSysParm("KPrinterTotalPort", "9100"));
        } else if (checkedId == R.id.rb__kitchen_bill_port_no) {
            activity.kitchenPrinterType = 0;
            activity.kitchenLayout.setVisibility(View.GONE);
            activity.morePrintCheck.setClickable(false);
            activity.oneDishCheck.setClickable(false);
            activity.kitchenTotalPrintCheck.setClickable(false);
            // Unchecked after being made unclickable: setClickable blocks only taps, not these
            // calls.
            activity.morePrintCheck.setChecked(false);
            activity.oneDishCheck.setChecked(false);
            activity.kitchenTotalPrintCheck.setChecked(false);
        }
    }
}
