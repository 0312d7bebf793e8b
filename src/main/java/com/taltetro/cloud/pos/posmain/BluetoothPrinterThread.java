/*
 * Runs a printer test off the UI thread. When the print manager reports type 2, it first brings up
 * the activity's Bluetooth printer and polls its state for about two seconds.
 */
package com.taltetro.cloud.pos.posmain;

import android.util.Log;

import com.taltetro.cloud.pos.print.BluetoothPrinter;
import com.taltetro.cloud.pos.print.PrintManager2;

class BluetoothPrinterThread extends Thread {

    final PosMainActivity activity;

    BluetoothPrinterThread(PosMainActivity activity, PrintManager2 printManager) {
        this.activity = activity;
        printer = printManager;
    }

    @Override
    public void run() {
        // Only type 2 waits for a connection; every other type goes straight to the test.
        if (printer.getPrinterType() == 2) {
            if (activity.bluetoothPrinter.getState() == BluetoothPrinter.STATE_NONE) {
                activity.connectBluetoothPrinter();
            }
            // 等待连接完成
            for (int i = 0; i < 20; i++) {
                try {
                    Log.i(PosMainActivity.TAG, "blueToothPrinter " + i);
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (activity.bluetoothPrinter.getState() == BluetoothPrinter.STATE_CONNECTED) {
                    break;
                }
            }
        }
        // The test runs whether or not the printer connected within the 20 × 100 ms window; an
        // interrupt only cuts one sleep short.
        printer.testPrinter(activity, activity.bluetoothPrinter);
    }

    private final PrintManager2 printer;
}
