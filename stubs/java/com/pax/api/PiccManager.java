/*
 * Stand-in for com.pax.api.PiccManager of the PAX terminal SDK (served by no registry): the
 * contactless-card reader. Like the SDK's other managers in the repo it registers with RpcClient
 * and passes each call to the terminal's native layer (pax.util.OsPaxApi).
 */
package com.pax.api;

import com.pax.api.model.PICC_PARA;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class PiccManager {

    private static PiccManager uniqueInstance;
    private RpcClient rpc;

    private PiccManager() throws PiccException {
        try {
            rpc = RpcClient.getInstance();
        } catch (PosSideException e) {
            throw new PiccException((byte) 99);
        }
        RpcClient.setManagerEnabled(this, true);
    }

    public static PiccManager getInstance() throws PiccException {
        if (uniqueInstance == null) {
            uniqueInstance = new PiccManager();
        }
        return uniqueInstance;
    }

    @Override
    public void finalize() throws Throwable {
        if (rpc != null) {
            RpcClient.setManagerEnabled(this, false);
            rpc.finalize();
            rpc = null;
            uniqueInstance = null;
        }
    }

    public void piccOpen() throws PiccException {
        synchronized (rpc.lock) {
            check(OsPaxApi.PiccOpen());
        }
    }

    /** mode 'R' reads the reader's parameters (para may be null), 'W' writes para. */
    public PICC_PARA piccSetup(byte mode, PICC_PARA para) throws PiccException {
        byte[] buf = (para != null ? para : new PICC_PARA()).serialToBuffer();
        synchronized (rpc.lock) {
            check(OsPaxApi.PiccSetup(mode, buf));
        }
        PICC_PARA out = new PICC_PARA();
        out.serialFromBuffer(buf);
        return out;
    }

    public PiccCardInfo piccDetect(byte mode) throws PiccException {
        PiccCardInfo info = new PiccCardInfo();
        byte[] type = new byte[1];
        byte[] serial = new byte[11];
        synchronized (rpc.lock) {
            check(OsPaxApi.PiccDetect(mode, type, serial, null, null));
        }
        info.CardType = type[0];
        info.SerialInfo = serial;
        return info;
    }

    private static void check(byte ret) throws PiccException {
        if (ret != 0) {
            throw new PiccException(ret);
        }
    }

    /** A card in the field: its type and serial number. */
    public class PiccCardInfo {
        public byte CardType;
        public byte[] SerialInfo;
    }
}
