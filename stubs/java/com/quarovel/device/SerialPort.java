/*
 * Stand-in for com.quarovel.device.SerialPort of the Posin machine SDK (served by no registry): a
 * serial port opened by its device path (configuration.port). This stand-in writes to that path as
 * it is (a tty, or a pseudo-terminal or file standing for one); it does not set the line speed. A
 * port that cannot be opened is reported as an InvocationTargetException holding the IOException.
 */
package com.quarovel.device;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public class SerialPort {

    private final OutputStream out;

    private SerialPort(OutputStream out) {
        this.out = out;
    }

    public static SerialPort open(SerialPortConfiguration configuration, boolean flag) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            return new SerialPort(new FileOutputStream(configuration.port, true));
        } catch (IOException e) {
            throw new InvocationTargetException(e, configuration.port);
        }
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            out.close();
        } catch (IOException ignored) {
            // closing a port that is gone leaves nothing to do
        }
    }
}
