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
        // 地址与名称随关联成功后的 saveSettings 存为 BluePrinterAddress、BluePrinterName
        activity.printerIpEdit.setText(activity.bluetoothPrinter.getSelectedDevice().getAddress());
        activity.printerPortEdit.setText(activity.bluetoothPrinter.getSelectedDevice().getName());
        activity.bluetoothPrinter.start();
    }
}
