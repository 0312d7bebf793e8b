/*
 * Stand-in for the AIDL interface of the PAX bank-card payment service (another app on the PAX
 * terminal, package com.pax.cup, bound with action "com.pax.bankcardpay.service.BANKCARDPAY_SERVICE";
 * served by no registry). The app refers to it only under the short names com.pax.a.a.a (the
 * interface) and com.pax.a.a.b (its Stub), so it is written under those names. Members: only those
 * the app calls. Each takes the request JSON {appId, transAmount (cents)} and answers the reply JSON
 * {respCategory A/C/F, respCode, respDesc, referNo, transAmount (cents)}; see com.pax.a.a.b.
 */
package com.pax.a.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface a extends IInterface {

    /** 消费 */
    String sale(String request) throws RemoteException;

    /** 撤销 */
    String voidSale(String request) throws RemoteException;

    /** 退货 */
    String refund(String request) throws RemoteException;
}
