/*
 * Stand-in for com.quarovel.device.CashDrawer of the Posin machine SDK (served by no registry):
 * the drawer port, pulsed on pin 2 or pin 5 for a number of ms. Made through SDK like Printer.
 */
package com.quarovel.device;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public abstract class CashDrawer {

    public static CashDrawer newInstance() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (CashDrawer) SDK.getInstance().newInstance(CashDrawer.class.getName());
    }

    public abstract void kickOutPin2(int ms) throws IOException;

    public abstract void kickOutPin5(int ms) throws IOException;
}
