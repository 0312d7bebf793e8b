/*
 * Handles the USB permission result for a UsbPrinter. When access is granted for a device, it
 * either finishes a connection the printer was waiting on, or signals the printer's handler and
 * opens the printer. After a grant with a device, or after any denial, it unregisters the
 * printer's permission receiver, so the result is acted on once.
 */
package com.taltetro.cloud.pos.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

import com.taltetro.cloud.pos.util.LogUtil;

final class UsbPermissionReceiver extends BroadcastReceiver {
    final UsbPrinter printer;

    UsbPermissionReceiver(UsbPrinter usbPrinter) {
        super();

        this.printer = usbPrinter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored, because the "device" and "permission"
        // extras read below belong to this permission action.
        if ("com.android.example.USB_PERMISSION".equals(intent.getAction())) {
            synchronized (this) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                if (intent.getBooleanExtra("permission", false)) {
                    if (device != null) {
                        // waitingPermission marks a connection attempt that paused for permission.
                        // It is cleared only after openConnection runs on the stored interface, so
                        // a later grant takes the handler branch instead.
                        if (this.printer.waitingPermission) {
                            this.printer.openConnection(this.printer.usbInterface);
                            this.printer.waitingPermission = false;
                        } else if (this.printer.handler != null) {
                            this.printer.handler.sendEmptyMessage(1001);
                            this.printer.openPrinter();
                        }

                        // A grant that carries no device object skips this, and the receiver stays
                        // registered.
                        context.unregisterReceiver(this.printer.permissionReceiver);
                    }
                } else {
                    LogUtil.info(new StringBuilder(String.valueOf(this.printer.logTag)).append("permission denied for device ").append(device).toString());
                    context.unregisterReceiver(this.printer.permissionReceiver);
                }
            }
        }
    }
}
