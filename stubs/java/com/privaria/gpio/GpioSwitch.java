/*
 * Stand-in for com.privaria.gpio.GpioSwitch, the GPIO switch class of the JieBao machines (served
 * by no registry): printer power, and the shared serial line switched to the printer. Each request
 * is one line in stubs.DeviceOut file "gpio".
 */
package com.privaria.gpio;

import java.io.IOException;

import stubs.DeviceOut;

public class GpioSwitch {

    public static void PRINGER_CTL(boolean on) {
        request("PRINGER_CTL " + on);
    }

    public static void convertPrinter() {
        request("convertPrinter");
    }

    private static void request(String line) {
        try {
            DeviceOut.line("gpio", line);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
