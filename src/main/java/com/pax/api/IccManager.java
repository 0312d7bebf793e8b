package com.pax.api;

import android.util.Log;

import com.pax.api.model.APDU_RESP;
import com.pax.api.model.APDU_SEND;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/**
 * It provides functions to perform IC card access.
 */
public class IccManager {
    private final static String TAG = "IccManager";
    private static IccManager uniqueInstance = null;

    private RpcClient mRpcClient;

    /**
     * Failure to obtain the shared RpcClient is reported as 99, the same code used for IOException
     * below.
     */
    private IccManager() throws IccException
    {
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new IccException((byte) 99);
        }
        RpcClient.setManagerEnabled(this, true);
    }

    /**
     * Performs method to get an instance of the  IccManager object
     *
     * @return IccManager：the IccManager object
     * @throws IccException：throw an exception if the read and write operations fail.
     *                       You can catch it. Details of the exception can refer to :{@link IccException}
     */
    public static synchronized IccManager getInstance() throws IccException {
        if (uniqueInstance == null)
            uniqueInstance = new IccManager();
        return uniqueInstance;
    }

    /**
     * Performs method to set the automatic response mode of ICC.
     *
     * @param bScn：ICC automatic mode setting
     * @param bMode：ICC status information display mode
     * @throws IccException：throw an exception if the read and write operations fail.
     *                       You can catch it. Details of the exception can refer to :{@link IccException}
     */
    public void iccAutoResp(byte bScn, byte bMode) throws IccException{
        try {
            // All native calls share mRpcClient.lock with the other managers, so only one runs at
            // a time.
            synchronized (mRpcClient.lock){
                OsPaxApi.IccAutoResp(bScn, bMode);
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new IccException((byte) 99);
        }
    }

    /**
     * Performs method to set ICC electrical power-off.
     *
     * @param nSlot：the slot number to be handled
     * @throws IccException：throw an exception if the read and write operations fail.
     *                       You can catch it. Details of the exception can refer to :{@link IccException}
     */
    public void iccClose(byte nSlot) throws IccException{
        try {
            synchronized (mRpcClient.lock){
                OsPaxApi.IccClose(nSlot);
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new IccException((byte) 99);
        }
    }

    /**
     * Performs method to detect the status of the card.
     *
     * @param nSlot：the slot number to be handled
     * @return boolean：Whether to insert a card
     * @throws IccException：throw an exception if the read and write operations fail.
     *                       You can catch it. Details of the exception can refer to :{@link IccException}
     */
    public boolean iccDetect(byte nSlot) throws IccException {
        byte errcode;
        boolean isDetect;

        try {
            synchronized (mRpcClient.lock){
                errcode = OsPaxApi.IccDetect(nSlot);
            }

            // 0 means a card is present and -1 means none. Any other code is an error, not "no
            // card".
            if (errcode == 0) {
                isDetect = true;
            } else if (errcode == -1) {
                isDetect = false;
            } else {
                throw new IccException(errcode);
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new IccException((byte) 99);
        }

        return isDetect;

    }

    /**
     * Performs method to initialize ICC and reset the voltage.
     *
     * @param nSlot：the slot number to be handled
     * @return byte[]：the Answer To Reset(ATR).
     * @throws IccException：throw an exception if the read and write operations fail.
     *                       You can catch it. Details of the exception can refer to :{@link IccException}
     */
    public byte[] iccInit(byte nSlot) throws IccException {
        byte[] atr;
        // 33 bytes hold one length byte and up to 32 ATR bytes. For atrLen[0] = 11, bytes 1 to 11
        // are copied.
        byte[] atrLen = new byte[33];
        byte errcode;

        try {
            synchronized (mRpcClient.lock){
                errcode = OsPaxApi.IccInit(nSlot, atrLen);
            }
            if (errcode != 0)
                throw new IccException(errcode);

            // first byte holds the ATR length, the ATR follows
            atr = new byte[(int) (atrLen[0])];
            System.arraycopy(atrLen, 1, atr, 0, (int) (atrLen[0]));
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new IccException((byte) 99);
        }

        return atr;
    }

    /**
     * Performs method to send and receive APDU commands.
     *
     * @param nSlot：the slot number to be handled
     * @param apduSend：Refer to the structure APDU_SEND for details.
     * @return APDU_RESP：Refer to the structure APDU_RESP for details.
     * @throws IccException：throw an exception if the read and write operations fail.
     *                       You can catch it. Details of the exception can refer to :{@link IccException}
     */
    public APDU_RESP iccIsoCommand(byte nSlot, APDU_SEND apduSend) throws IccException {
        APDU_RESP apduResp=new APDU_RESP();
        byte errcode=0;

        if (apduSend == null) {
            throw new IccException((byte) 98, "APDU_SEND cannot be null.");
        }

        byte[] dataSend = apduSend.serialToBuffer();
        // The response buffer is a serialized default APDU_RESP, so its layout sets how much the
        // native side may fill.
        byte[] dataResp = apduResp.serialToBuffer();

        try {
            synchronized (mRpcClient.lock){
                errcode = OsPaxApi.IccIsoCommand(nSlot, dataSend, dataResp);
            }
            if (errcode != 0) {
                throw new IccException(errcode);
            }
            // The response is parsed only on success; on failure the caller gets only the error
            // code.
            apduResp.serialFromBuffer(dataResp);
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new IccException((byte) 99);
        }

        return apduResp;
    }

    /**
     * Performs method to clean the resources and exit the system.
     *
     * @throws IccException：throw an exception if the release fails.
     *                       You can catch it. Details of the exception can refer to :{@link IccException}
     */
    @Override
    public void finalize() throws IccException
    {
        try {
            // Runs once, because mRpcClient is then null. Clearing uniqueInstance lets the next
            // getInstance create and register a fresh manager.
            if(mRpcClient != null){
                System.out.println("IccManager finalize()");

                RpcClient.setManagerEnabled(this, false);
                mRpcClient.finalize();
                mRpcClient = null;
                uniqueInstance = null;

                super.finalize();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IccException((byte) 99);
        }
    }
}
