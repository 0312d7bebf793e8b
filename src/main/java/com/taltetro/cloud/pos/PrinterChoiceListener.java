/*
 * Records the tapped row of the Bluetooth device dialog in selectedBluetoothIndex. Nothing
 * connects until PrinterConfirmListener reads that index.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;

final class PrinterChoiceListener implements DialogInterface.OnClickListener {
    private final SettingActivity activity;

    PrinterChoiceListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 点击项成为选定项
        activity.selectedBluetoothIndex = which;
    }
}
