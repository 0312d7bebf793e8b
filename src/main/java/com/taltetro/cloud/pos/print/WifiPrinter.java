/*
 * Sends print jobs to a network printer through a SocketPrinterConnection. Each print method does
 * nothing when no address is set, connects if no connection is flagged open, and hands formatting
 * to PrintFunc. PrintFunc writes its bytes back through writeBytes. Every print method closes the
 * socket in a finally block through feedAndCut, so each job ends disconnected. openPrinter is the
 * only method here that stores connect's result in the connected flag; the print methods ignore
 * that result.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.util.Log;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.OrderItem;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

public final class WifiPrinter extends PrintFunc {
    /**
     * Set to true only by openPrinter and reset by feedAndCut, so after one print job the next one
     * connects again.
     */
    private boolean connected;
    private SocketPrinterConnection connection;
    private String ipAddress;
    private String port;

    public WifiPrinter(Context context, String ipAddress, String port) {
        super(context);

        this.connected = false;
        this.connection = new SocketPrinterConnection();
        this.ipAddress = ipAddress;
        this.port = port;
        Log.d("WifiPrinter", "WifiPrinter");
    }

    @Override
    public final void printKitchenOrder(int printNo, BillInfo billInfo, ArrayList itemList, ArrayList detailList, boolean flag) throws Exception {
        try {
            // An empty or missing address makes the call a silent no-op. The finally block still
            // runs feedAndCut on the way out.
            if (this.ipAddress == null || this.ipAddress.equalsIgnoreCase("")) {
                return;
            }

            if (!this.connected) {
                this.connection.connect(this.ipAddress, this.port);
            }

            // A send failure inside PrintFunc reaches here as a RuntimeException from writeBytes.
            // It is rethrown after the finally block has closed the socket.
            super.printKitchenOrder(printNo, billInfo, itemList, detailList, flag);
        } catch (Exception e) {
            throw e;
        } finally {
            this.feedAndCut();
        }
    }

    @Override
    public final void printBill(BillInfo billInfo, ArrayList itemList, ArrayList detailList, boolean flag) throws Exception {
        try {
            if (this.ipAddress == null || this.ipAddress.equalsIgnoreCase("")) {
                return;
            }

            if (!this.connected) {
                this.connection.connect(this.ipAddress, this.port);
            }

            super.printBill(billInfo, itemList, detailList, flag);
        } catch (Exception e) {
            throw e;
        } finally {
            this.feedAndCut();
        }
    }

    @Override
    public final void printMemberRecharge(CurrencyInfo currencyInfo, OrderItem orderItem, String text, String extraText) throws Exception {
        try {
            if (this.ipAddress == null || this.ipAddress.equalsIgnoreCase("")) {
                return;
            }

            if (!this.connected) {
                this.connection.connect(this.ipAddress, this.port);
            }

            super.printMemberRecharge(currencyInfo, orderItem, text, extraText);
        } catch (Exception e) {
            throw e;
        } finally {
            this.feedAndCut();
        }
    }

    @Override
    protected final void writeBytes(byte[] buffer) {
        try {
            this.connection.send(buffer);
        } catch (Exception e) {
            Log.e("WifiPrinter", String.valueOf(e.getMessage()));
            // writeBytes declares no checked exceptions, so the failure is wrapped to carry it up
            // to the print method's caller.
            throw new RuntimeException(e);
        }
    }

    @Override
    public final boolean openPrinter() {
        // Closes any previous socket first so connect starts fresh. With no address configured the
        // result is true, and a connect that throws leaves it false.
        this.feedAndCut();
        boolean result = false;
        try {
            if (this.ipAddress != null && !this.ipAddress.equalsIgnoreCase("")) {
                this.connected = this.connection.connect(this.ipAddress, this.port);
                result = this.connected;
            } else {
                // no printer address configured
                result = true;
            }
        } catch (Exception e) {
            // a failed connection leaves the result false
        }

        return result;
    }

    @Override
    public final boolean printReport(ArrayList lines, StringBuilder message) {
        try {
            if (this.ipAddress == null || this.ipAddress.equalsIgnoreCase("")) {
                // A missing address counts as success here, matching openPrinter.
                return true;
            }

            if (!this.connected) {
                this.connection.connect(this.ipAddress, this.port);
            }
            return super.printReport(lines, message);
        } catch (Exception e) {
            // Failures are not thrown. The localized failure text plus the exception message is
            // appended to the caller's buffer, the socket is closed, and false is returned.
            message.append(new StringBuilder(this.context.getString(R.string.PrinterBasePrintBillFailed)).append(e.getMessage()).toString());
        } finally {
            this.feedAndCut();
        }

        return false;
    }

    @Override
    public final void feedAndCut() {
        Log.d("WifiPrinter", "ClosePrinter");
        try {
            this.connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.connected = false;
    }
}
