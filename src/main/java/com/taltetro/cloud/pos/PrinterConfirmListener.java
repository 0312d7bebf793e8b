package com.taltetro.cloud.pos;

import android.content.DialogInterface;

final class PrinterConfirmListener implements DialogInterface.OnClickListener {
    private final SettingActivity activity;

    PrinterConfirmListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Uses the index last recorded by PrinterChoiceListener. The device is selected before
        // start is called.
        activity.bluetoothPrinter.selectDevice(activity.selectedBluetoothIndex);
        activity.bluetoothPrinter.start();
    }
}
