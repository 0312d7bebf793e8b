/*
 * Stand-in for com.privaria.gpio.Ioctl, the GPIO library of the JieBao machines (served by no
 * registry): it switches the shared serial line to the printer and drives GPIO pins (pin 16
 * pulses the cash drawer). Each request is one line in stubs.DeviceOut file "gpio". Returns 0, or
 * -1 when the request could not be passed on.
 */
package com.privaria.gpio;

import java.io.IOException;

import stubs.DeviceOut;

public class Ioctl {

    public static int convertPrinter() {
        return request("convertPrinter");
    }

    public static int activate(int pin, int value) {
        return request("activate " + pin + " " + value);
    }

    private static int request(String line) {
        try {
            DeviceOut.line("gpio", line);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
