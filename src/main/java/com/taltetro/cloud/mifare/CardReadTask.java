/*
 * Runs one card operation against the reader in PrinterHardware, chosen by manager.mode, and
 * reports the result through manager.handler. It builds keyA from the RFRWPASS user setting,
 * resets the reader and verifies a key. Then it reads a card number (mode 256), issues a card with
 * manager.data (mode 2) or restores one with manager.data (mode 3). Callers must set manager.mode
 * and manager.data before the task runs, because the task reads both only here.
 */
package com.taltetro.cloud.mifare;

import android.os.Message;
import android.text.TextUtils;

import com.taltetro.cloud.pos.print.PrinterHardware;
import com.taltetro.cloud.pos.util.CloudUtil;

final class CardReadTask implements Runnable {
    final RfCardManager manager;

    CardReadTask(RfCardManager manager) {
        this.manager = manager;
    }

    public void run() {
        Message msg;
        // Factory default key
        byte defaultKey[] = new byte[]{-1, -1, -1, -1, -1, -1};
        // Get pin code from system setting.
        String rfrw_pass = new CloudUtil(manager.context).GetUserData("RFRWPASS");
        byte keyA[];
        // Only a 12-character value is parsed, as six hex pairs, so "A1B2C3D4E5F6" gives keyA =
        // 0xA1, 0xB2, 0xC3, 0xD4, 0xE5, 0xF6. Any other length falls back to the all-0xFF factory
        // key. A non-hex character makes parseInt throw NumberFormatException, which ends run with
        // no handler message.
        if (!TextUtils.isEmpty(rfrw_pass) && rfrw_pass.length() == 12) {
            keyA = new byte[6];
            int pos = 0;
            for (int i = 0; i < keyA.length; i++) {
                keyA[i] = (byte) Integer.parseInt(rfrw_pass.substring(pos, pos + 2), 16);
                pos += 2;
            }
        } else {
            keyA = defaultKey;
        }

        // A failed reset returns without sending any handler message.
        if (!PrinterHardware.reset()) return;

        // A new card still carries the default key
        byte keyB[] = manager.mode == 0x2 ? defaultKey : keyA;

        // Mode 2 checks the factory key here, while modes 256 and 3 check keyA. A rejected key
        // sends what 0x4 and calls openCashboxGpio before returning.
        if (!PrinterHardware.verifyPassword(keyB)) {
            msg = manager.handler.obtainMessage(0x4, "密码错误，请取走卡，再重试！");
            manager.handler.sendMessage(msg);
            PrinterHardware.openCashboxGpio();
            return;
        }
        boolean ok;
        // Any other mode value does nothing after the key check.
        switch (manager.mode) {
            case 256:
                System.out.println("__________________________________读卡");

                // Card data is tried first, and readCardNumber is used only when that is null or
                // empty. An empty result from both is still sent under what 0x100, as message text
                // instead of a number.
                String cardNumber = PrinterHardware.readCardData();//读取卡数据
                if (TextUtils.isEmpty(cardNumber)) {
                    cardNumber = PrinterHardware.readCardNumber();//为空时读取卡号
                }
                if (cardNumber == null || cardNumber.equalsIgnoreCase("")) {
                    PrinterHardware.beep();
                    msg = manager.handler.obtainMessage(0x100, "读取卡号为空，请检查");
                    manager.handler.sendMessage(msg);
                } else {
                    PrinterHardware.beep();
                    msg = manager.handler.obtainMessage(0x100, cardNumber);
                    manager.handler.sendMessage(msg);
                }
                break;
            case 2:
                System.out.println("__________________________________fa 卡");
                // Issuing needs both checkPassword(keyA) and readSupportedCard(manager.data) to
                // succeed. Failing either one sends what 0x4 and calls openCashboxGpio.
                ok = PrinterHardware.checkPassword(keyA);
                if (ok) {
                    ok = PrinterHardware.readSupportedCard(manager.data);
                }
                if (ok) {
                    PrinterHardware.beep();
                    msg = manager.handler.obtainMessage(0x2, "【发卡】成功！");
                } else {
                    msg = manager.handler.obtainMessage(0x4, "【发卡】失败！,请重试！");
                    PrinterHardware.openCashboxGpio();
                }
                manager.handler.sendMessage(msg);
                break;
            case 3:
                System.out.println("__________________________________qing卡");
                // Mode 3 follows mode 2 but checks the factory key and reports both success and
                // failure under what 0x3.
                ok = PrinterHardware.checkPassword(defaultKey);
                if (ok) {
                    ok = PrinterHardware.readSupportedCard(manager.data);
                }
                if (ok) {
                    msg = manager.handler.obtainMessage(0x3, "【恢复出厂设置】成功！");
                    PrinterHardware.beep();
                } else {
                    msg = manager.handler.obtainMessage(0x3, "【恢复出厂设置】失败，请重试！");
                    PrinterHardware.openCashboxGpio();
                }
                manager.handler.sendMessage(msg);
                break;
        }
    }
}
