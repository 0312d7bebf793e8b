/*
 * Stand-in for com.quarovel.device.CustomerDisplay of the Posin machine SDK (served by no
 * registry): the built-in customer display. Made through SDK like Printer.
 */
package com.quarovel.device;

import java.lang.reflect.InvocationTargetException;

public abstract class CustomerDisplay {

    public static CustomerDisplay newInstance() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (CustomerDisplay) SDK.getInstance().newInstance(CustomerDisplay.class.getName());
    }

    public abstract void setCursorPos(int row, int col);

    public abstract void write(String text);
}
