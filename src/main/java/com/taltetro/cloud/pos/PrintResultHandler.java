package com.taltetro.cloud.pos;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

/**
 * Routes printer results for SettingActivity. what 1 is success, with arg1 choosing the follow-up.
 * what 2 is failure, with an optional message in obj. 1001 and 1002 set bluetoothConnected.
 */
final class PrintResultHandler extends Handler {
    private final SettingActivity activity;

    PrintResultHandler(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case 1:// 记下已连接的USB设备，请插入打印机
                        SettingActivity.recordUsbDevices(activity);
                        break;
                    case 2:// 查找新插入的USB打印机并连接
                        boolean one = SettingActivity.findUsbPrinter(activity);
                        // When no new USB device was found, a toast is shown instead.
                        if (one) {
                            SettingActivity.connectUsbPrinter(activity);
                        } else {
                            ToastUtil.showText(activity, activity.getResources().getString(R.string.no_print), 0);
                        }
                        break;
                    case 3:// 连接成功，测试打印一联单
                        ToastUtil.show(activity.getString(R.string.PrinterLinkBluetoothTestOk), activity, 1);
                        // Saved before the test print starts, as the test-print button does: the
                        // save's transaction and the print thread's reads would otherwise wait on
                        // each other.
                        activity.saveSettings();
                        SettingActivity.printTest(activity);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // A null obj still shows the failure toast, with a blank line after the title.
                String errormsg = msg.obj == null ? " " : msg.obj.toString();
                ToastUtil.show(activity.getResources().getString(R.string.Failure) + "\n" + errormsg, activity, 1);
                break;
            case 1001:
                activity.bluetoothConnected = true;
                ToastUtil.show(activity.getResources().getString(R.string.PrinterLinkUSBTestOk), activity, 1);
                break;
            case 1002:
                activity.bluetoothConnected = false;
                ToastUtil.show(activity.getResources().getString(R.string.PrinterLinkUSBnotFind), activity, 1);
                break;
            default:
                break;
        }
    }
}
