/*
 * Pulses the sysfs GPIO value file: writes "1", waits 50 ms, then writes "0".
 */
package com.taltetro.cloud.pos.posmain;

class GpioPulseRunnable implements Runnable {

    final PosMainActivity activity;

    GpioPulseRunnable(PosMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        PosMainActivity.setGpioValue("/sys/class/gpio/gpio161/value", "1");
        try {
            Thread.sleep(50L);
            // An interrupt during the sleep skips the write of "0", leaving the value at "1".
            PosMainActivity.setGpioValue("/sys/class/gpio/gpio161/value", "0");
        } catch (InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
    }
}
