/*
 * Stand-in for the Stub of the PAX bank-card payment service's AIDL (com.pax.a.a.a; another app,
 * served by no registry); a(IBinder) is the Stub's asInterface. The service side is not here: the
 * interface over a bound binder plays the card terminal and its bank host from what a run or test
 * presents to it.
 * Each request is written as a line "<sale|voidSale|refund> <request JSON>" to the stubs.DeviceOut
 * file "pax-bankcard". A card is presented by the system property "stub.pax.card", holding the
 * reference number the bank gives the transaction: with it the answer is approved (respCategory A,
 * respCode 00, referNo = the property, transAmount = the request's); without it no card was read
 * and the answer is a failure (respCategory F).
 */
package com.pax.a.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.DeviceOut;

public abstract class b extends Binder implements a {
    private static final String DESCRIPTOR = "com.pax.a.a.a";

    public b() {
        attachInterface(this, DESCRIPTOR);
    }

    /** The interface of a bound service: the local object when in this process, else the terminal. */
    public static a a(IBinder obj) {
        if (obj == null)
            return null;
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        if (local instanceof a)
            return (a) local;
        return new Terminal(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** The card terminal at the other end of the binder. */
    private static final class Terminal implements a {
        private final IBinder remote;

        Terminal(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public String sale(String request) throws RemoteException {
            return transact("sale", request);
        }

        @Override
        public String voidSale(String request) throws RemoteException {
            return transact("voidSale", request);
        }

        @Override
        public String refund(String request) throws RemoteException {
            return transact("refund", request);
        }

        private String transact(String kind, String request) throws RemoteException {
            try {
                DeviceOut.line("pax-bankcard", kind + " " + request);
                JSONObject in = new JSONObject(request);
                JSONObject out = new JSONObject();
                String referNo = System.getProperty("stub.pax.card", "");
                if (referNo.length() == 0) {
                    out.put("respCategory", "F");
                    out.put("respCode", "FF");
                    out.put("respDesc", "未读到银行卡");
                    out.put("referNo", "");
                    out.put("transAmount", 0);
                } else {
                    out.put("respCategory", "A");
                    out.put("respCode", "00");
                    out.put("respDesc", "交易成功");
                    out.put("referNo", referNo);
                    out.put("transAmount", in.getInt("transAmount"));
                }
                return out.toString();
            } catch (IOException | JSONException e) {
                throw new RemoteException(e.toString());
            }
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
