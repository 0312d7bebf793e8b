/*
 * Stand-in for com.quarovel.device.SdkImpl, the implementation that the Posin machine's device
 * package (an APK on the device, served by no registry) provides and that SDK.init loads by name.
 * On this machine SDK.init's class loader finds this class through its parent. It makes the
 * stand-in printer, cash drawer and customer display; what they are given goes to
 * stubs.DeviceOut files "posin-printer", "posin-drawer" and "posin-display".
 */
package com.quarovel.device;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import stubs.DeviceOut;

public class SdkImpl extends SDK {

    @Override
    public Object newInstance(String className) {
        if (Printer.class.getName().equals(className)) {
            return new BuiltInPrinter();
        }
        if (CashDrawer.class.getName().equals(className)) {
            return new BuiltInDrawer();
        }
        if (CustomerDisplay.class.getName().equals(className)) {
            return new BuiltInDisplay();
        }
        throw new IllegalArgumentException("no device " + className);
    }

    @Override
    public void powerOff() {
        throw new UnsupportedOperationException("powerOff");
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public String getProperty(String key) {
        return System.getProperty(key);
    }

    /** The built-in thermal printer: text in GB2312, raw bytes as given, cut as GS V 0. */
    static final class BuiltInPrinter extends Printer {
        private static final String DEVICE = "posin-printer";
        private boolean open = true;

        @Override
        public boolean ready() throws IOException {
            return open;
        }

        @Override
        public void print(String text) {
            print(text.getBytes(Charset.forName("GB2312")));
        }

        @Override
        public void print(byte[] data) {
            try {
                write(data);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void write(byte[] data) throws IOException {
            if (!open) {
                throw new IOException("printer closed");
            }
            DeviceOut.write(DEVICE, data);
        }

        @Override
        public void cut() throws IOException {
            write(new byte[] {0x1D, 0x56, 0x00});
        }

        @Override
        public void close() {
            open = false;
        }
    }

    /** The cash drawer port: one line per pulse, with the pin and its length in ms. */
    static final class BuiltInDrawer extends CashDrawer {
        @Override
        public void kickOutPin2(int ms) throws IOException {
            DeviceOut.line("posin-drawer", "pin2 " + ms);
        }

        @Override
        public void kickOutPin5(int ms) throws IOException {
            DeviceOut.line("posin-drawer", "pin5 " + ms);
        }
    }

    /** The built-in customer display: one line per cursor move and per text written. */
    static final class BuiltInDisplay extends CustomerDisplay {
        @Override
        public void setCursorPos(int row, int col) {
            line("cursor " + row + "," + col);
        }

        @Override
        public void write(String text) {
            line("text " + text);
        }

        private static void line(String s) {
            try {
                DeviceOut.line("posin-display", s);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
