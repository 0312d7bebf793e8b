/*
 * Drives a serial LED customer display. The constructor opens the given port at 2400 baud with 8
 * data bits, 1 stop bit, and parity and flow control set to 0. Each showLine call writes the text
 * ending in a carriage return, followed by an ESC 's' command that selects the line. clear sends a
 * single byte 12 (form feed), and close releases the port.
 */
package com.taltetro.cloud.posindisplay;

import com.quarovel.device.SerialPort;
import com.quarovel.device.SerialPortConfiguration;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * LED客显串口类
 *
 *         步骤：
 *         1、打开串口
 *         2、按行写入显示信息
 */
public final class LedSerialDisplay {
    private final SerialPort port;

    public LedSerialDisplay(String ledSerialPort) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        SerialPortConfiguration config = new SerialPortConfiguration();
        config.port = ledSerialPort;
        config.baudrate = 2400;
        config.databits = 8;
        config.stopbits = 1;
        config.parity = 0;
        config.flowControl = 0;
        // Opening can fail with reflection exceptions, which propagate to the caller.
        this.port = SerialPort.open(config, true);
    }

    private void writeLine(String line, int lineNo) throws IOException {
        line = line + '\r';
        // getBytes uses the platform default charset, so how non-ASCII text appears depends on the
        // device's encoding.
        this.port.getOutputStream().write(line.getBytes());
        // ESC 's' n：选择显示行
        byte[] showLine1 = new byte[]{27, 115, (byte)lineNo};
        this.port.getOutputStream().write(showLine1);
    }

    public final void close() {
        this.port.close();
    }

    public final void clear() throws IOException {
        this.port.getOutputStream().write(12);
    }

    public final void showLine1(String line) throws IOException {
        this.writeLine(line,'1');
    }

    public final void showLine2(String line) throws IOException {
        this.writeLine(line,'2');
    }

    public final void showLine3(String line) throws IOException {
        this.writeLine(line,'3');
    }

    public final void showLine4(String line) throws IOException {
        this.writeLine(line,'4');
    }
}
