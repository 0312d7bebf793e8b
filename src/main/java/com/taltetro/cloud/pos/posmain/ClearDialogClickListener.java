/*
 * Runs when YES is pressed on the clear-list confirm. It cancels all items unless billNo starts
 * with "MB", then reads isfetch, which defaults to 1; anything but 0 ends the handler. With
 * isfetch 0, a printer type other than 1 with IsPrintKBill not "Y" clears returnItems and
 * savedItems and resets isfetch to 1.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CommonUtils;

final class ClearDialogClickListener implements DialogInterface.OnClickListener {

    final ButtonClickListener owner;

    ClearDialogClickListener(ButtonClickListener buttonClickListener) {
        this.owner = buttonClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!owner.activity.billNo.startsWith("MB"))
            owner.activity.cancelAllItems();
        SharedPreferences preferences = owner.activity.getSharedPreferences("isfetch",
                Context.MODE_PRIVATE);
        int isfetch = preferences.getInt("isfetch", 1);
        if (isfetch == 0) {
            int type = CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "1"));
            if (!(type == 1) && !"Y".equals(PosDatabase.getSysParm("IsPrintKBill", "N"))) {
                owner.activity.returnItems.clear();

                SharedPreferences.Editor editors = preferences.edit();
                editors.putInt("isfetch", 1);
                editors.commit();

                PosMainActivity.savedItems.clear();
            } else {
                owner.activity.returnItems.clear();
                // Otherwise returnItems takes the fetchFlows contents before fetchFlows is cleared
                // and kitchen bill 1 is printed; isfetch stays 0 on this branch.
                owner.activity.returnItems.addAll(owner.activity.fetchFlows);
                owner.activity.fetchFlows.clear();

                owner.activity.printKitchenBill(1);
            }
        }
    }
}
