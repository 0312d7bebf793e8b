/*
 * Polls the card reader in PrinterHardware every two seconds on its own thread. When a reply
 * starts with "OK", it posts the trimmed reply to manager.handler as what 0x100. The loop shares
 * manager.running with RfCardManager, and polling ends when that flag is cleared or on any
 * IOException or interruption.
 */
package com.taltetro.cloud.mifare;

import android.os.Message;

import com.taltetro.cloud.pos.serial.SerialCommander;
import com.taltetro.cloud.pos.print.PrinterHardware;

import java.io.IOException;

final class CardStatusRunnable implements Runnable {
    final RfCardManager manager;

    CardStatusRunnable(RfCardManager manager) {
        this.manager = manager;
    }

    public void run() {
        // The do-while runs one poll even when running is already false.
        do {

            byte status[] = new byte[2];
            try {
                byte resp[] = PrinterHardware.ciCardReader.sendCommand();
                if (resp != null && resp.length >= 2) {
                    status[0] = resp[0];
                    status[1] = resp[1];
                } else {
                    // The spaces keep a null or short reply from ever matching "OK", which also
                    // keeps resp non-null at the decode below.
                    status[0] = ' ';
                    status[1] = ' ';
                }

                String statusStr = new String(status, "utf-8");
                if (statusStr.equals("OK")) {
                    statusStr = new String(resp, "utf-8");
                    statusStr = SerialCommander.splitAt(statusStr, ";", false);
                    statusStr = SerialCommander.splitAt(statusStr, "?", true);
                    Message msg = manager.handler.obtainMessage(0x100, statusStr);
                    manager.handler.sendMessage(msg);
                }

                // stopThreads interrupts this sleep, which lands in the InterruptedException
                // branch and clears running.
                Thread.sleep(2000);

            } catch (IOException e) {
                e.printStackTrace();
                manager.running = false;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                manager.running = false;
            }
        } while (manager.running);
    }
}
