/*
 * Stand-in for com.quarovel.device.Printer of the Posin machine SDK (served by no registry): the
 * built-in receipt printer. Like the SDK's other device classes (see Mifare) it is made by
 * SDK.getInstance().newInstance(name); here that yields SdkImpl's stand-in printer.
 */
package com.quarovel.device;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public abstract class Printer {

    public static Printer newInstance() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (Printer) SDK.getInstance().newInstance(Printer.class.getName());
    }

    public abstract boolean ready() throws IOException;

    /** Text printing reports a failure of the device unchecked (UncheckedIOException). */
    public abstract void print(String text);

    public abstract void print(byte[] data);

    public abstract void write(byte[] data) throws IOException;

    public abstract void cut() throws IOException;

    public abstract void close();
}
