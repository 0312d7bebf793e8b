/*
 * Stand-in for cn.koolcloud.printer.control.PrinterImpl of the KoolCloud (KoolPos) terminal SDK
 * (served by no registry): the built-in printer, opened, given text, closed. Text goes in GB2312
 * to stubs.DeviceOut file "koolcloud-printer" (the same device that PrinterInterface writes to).
 */
package cn.koolcloud.printer.control;

import java.io.IOException;
import java.nio.charset.Charset;

import stubs.DeviceOut;

public class PrinterImpl {

    static final String DEVICE = "koolcloud-printer";
    private boolean open;

    public PrinterImpl() {
    }

    public void open() throws AccessException {
        open = true;
    }

    public void close() throws AccessException {
        open = false;
    }

    public void printerText(String text) throws AccessException {
        if (!open) {
            throw new AccessException("printer not open");
        }
        try {
            DeviceOut.write(DEVICE, text.getBytes(Charset.forName("GB2312")));
        } catch (IOException e) {
            throw new AccessException(e.getMessage());
        }
    }
}
