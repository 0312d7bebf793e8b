/*
 * Wraps the device's PIN-entry key store behind one shared object. Each device method allocates
 * its output buffers, calls the matching OsPaxApi entry while holding rpc.lock, and in most cases
 * turns a non-zero return code into a PedException carrying that code. Argument checks fail with
 * code 98, and an IOException or a setup failure fails with code 99. getInstance creates the
 * object lazily and registers it with RpcClient; finalize removes that registration and clears the
 * singleton. The PIN-entry methods rethrow through sneakyThrow, so their PedException escapes
 * without a throws clause and can carry output the device wrote before failing.
 */
package com.pax.api;

import android.util.Log;

import com.pax.api.model.RSA_PINKEY;
import com.pax.api.model.ST_KCV_INFO;
import com.pax.api.model.ST_KEY_INFO;
import com.pax.api.model.ST_RSA_KEY;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/**
 * Holds no per-call state. The only mutable fields are the singleton reference and the RPC client,
 * and both change only in the constructor and in finalize.
 */
public class PedManager {
    private static final String TAG = "PedManager";
    /**
     * Read and written inside the class-locked getInstance. finalize sets it back to null, so the
     * next getInstance call builds a new object.
     */
    private static PedManager uniqueInstance = null;
    /**
     * Assigned once in the constructor. Its lock object serializes every native call made by this
     * class. It becomes null after finalize.
     */
    private RpcClient rpc;

    /**
     * Declared as int, unlike the byte constants below, so passing it to a byte parameter needs an
     * explicit cast.
     */
    public static final int PED_TIK = 7;
    /**
     * pedDelTmk passes the literal 2, which equals this value.
     */
    public static final byte PED_TMK = 2;
    public static final byte PED_TPK = 3;
    public static final byte PED_TAK = 4;
    public static final byte PED_TDK = 5;
    public static final byte PED_DUKPT = 6;
    public static final byte PED_TLK = 1;
    public static final byte ENCRYPT = 1;
    public static final byte DECRYPT = 0;

    private PedManager() throws PedException {
        try {
            // If obtaining the RPC client fails, construction aborts with code 99, and the manager
            // is never registered.
            rpc = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new PedException(99);
        }
        // Runs only after rpc is set. finalize undoes this registration before it releases rpc.
        RpcClient.setManagerEnabled(this, true);
    }

    public static synchronized PedManager getInstance() throws PedException {
        // Lazy creation under the class lock means two threads cannot both construct. If the
        // constructor throws, uniqueInstance stays null and the next call tries again.
        if (null == uniqueInstance) {
            uniqueInstance = new PedManager();
        }
        return uniqueInstance;
    }

    private void pedCmd(byte[] cmdIn, byte[] dataOutLenIn) throws PedException {
        // All device calls are serialized on the RPC client's lock
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // Output can come back only through the caller's arrays, because nothing is
                // returned. Zero means success, and any other value becomes the exception code.
                int rtn = OsPaxApi.PedCmd(cmdIn, dataOutLenIn);

                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    /**
     * 计算PAN 块
     *
     * @return PAN BLOCK
     * @throws PedException
     */
    public byte[] PedGetPanBlock(byte ucBlockType, byte[] dataIn, byte[] inAcct, byte mode) throws PedException {
        // The whole 2048-byte buffer is returned, not trimmed to the block's real length, so the
        // caller must know how many leading bytes matter.
        byte[] aucIsoDataBuf = new byte[2048];
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // inAcct must be non-null, since its length is read here. That length is narrowed
                // to short before the call.
                OsPaxApi.PedGetPanBlock(ucBlockType, dataIn, inAcct, (short) inAcct.length, aucIsoDataBuf, mode);
                return aucIsoDataBuf;
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    /**
     * 销毁Ped实例
     *
     * @throws PedException
     */
    @Override
    public void finalize() throws PedException {
        try {
            // The null check makes a second finalize a no-op, because the first one sets rpc to
            // null.
            if (rpc != null) {
                System.out.println("PedManager finalize()");
                // Unregistering comes before releasing the client. After this block rpc is null,
                // so any later call on this object that locks rpc.lock throws
                // NullPointerException; get a fresh object from getInstance instead.
                RpcClient.setManagerEnabled(this, false);
                rpc.finalize();
                rpc = null;
                uniqueInstance = null;
                super.finalize();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            throw new PedException(99);
        }
    }

    public byte[] pedCalcDES(byte keyIndex, byte[] dataIn, byte mode) throws PedException {
        // Checking before locking means a null argument is reported as 98 without touching the
        // device.
        if (dataIn == null) {
            throw new PedException(98, "DataIn cannot be null.");
        }
        int length = dataIn.length;
        // The output is the same size as the input: 16 bytes in gives 16 bytes out.
        byte[] dataOut = new byte[length];
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                int rtn = OsPaxApi.PedCalcDES(keyIndex, dataIn, length, dataOut, mode);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
        return dataOut;
    }

    public void pedDelTmk(byte keyIndex) throws PedException {
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // Passing 2 (PED_TMK) makes this the same as pedDelTwk(PED_TMK, keyIndex).
                int rtn = OsPaxApi.PedEraseKey((byte) 2, keyIndex);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    public void pedDelTwk(byte keyType, byte keyIndex) throws PedException {
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // keyType is not checked here. The device decides which values it accepts.
                int rtn = OsPaxApi.PedEraseKey(keyType, keyIndex);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    public PedManager$DukptDesOutput pedDukptDes(byte groupIndex, byte keyVarType, byte[] initVector, byte[] dataIn, byte mode) throws PedException {
        if (dataIn == null) {
            throw new PedException(98, "DataIn cannot be null.");
        }
        // The narrowing cast wraps lengths above 32767; for example, 40000 bytes become -25536.
        short dataInLen = (short) dataIn.length;
        // The output object owns the data and KSN arrays that the native call fills in place. The
        // data array is sized to the input length.
        PedManager$DukptDesOutput output = new PedManager$DukptDesOutput(this, dataIn.length);
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                int rtn = OsPaxApi.PedDukptDes(groupIndex, keyVarType, initVector, dataInLen, dataIn, output.dataOut, output.ksnOut, mode);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
        return output;
    }

    public void pedDukptIncreaseKsn(byte groupIndex) throws PedException {
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // Takes only the group index. Its effect depends on the device.
                int rtn = OsPaxApi.PedDukptIncreaseKsn(groupIndex);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    /**
     * 对Ped 支持的密钥进行擦除操作。
     *
     * @throws PedException
     */
    public void pedErase() throws PedException {
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // Takes no arguments, so the device alone decides what is erased. It follows the
                // same return-code rule as the other calls.
                int rtn = OsPaxApi.PedErase();

                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    public byte[] pedGetDukptKSN(byte groupIndex) throws PedException {
        // A fixed 10-byte buffer, returned as filled, with no trimming.
        byte[] ksn = new byte[10];
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                int rtn = OsPaxApi.PedGetDukptKSN(groupIndex, ksn);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
        return ksn;
    }

    /**
     * 计算KCV值
     *
     * @param keyType  密钥类型
     * @param keyIndex 密钥索引
     * @throws PedException
     */
    public byte[] pedGetKcv(byte keyType, byte keyIndex, ST_KCV_INFO kcvInfo) throws PedException {
        // kcv stays null only when serialToBuffer returns null. In that case a successful call
        // returns null.
        byte[] kcv = null;
        if (kcvInfo == null) {
            throw new PedException(98, "KcvInfo cannot be null.");
        }
        // kcvInfo is serialized once. The native call reads and writes this buffer, and the buffer
        // is copied back into kcvInfo only after success.
        byte[] kcvBuffer = kcvInfo.serialToBuffer();
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                int rtn = OsPaxApi.PedGetKcv(keyType, keyIndex, kcvBuffer);

                if (rtn != 0) {
                    throw new PedException(rtn);
                }
                if (kcvBuffer != null) {
                    kcv = new byte[4];
                    // Copies buffer bytes 4 through 7, so the serialized buffer must be at least 8
                    // bytes long or System.arraycopy throws IndexOutOfBoundsException.
                    System.arraycopy(kcvBuffer, 4, kcv, 0, 4);
                    // Refreshes kcvInfo from the buffer the device wrote into.
                    kcvInfo.serialFromBuffer(kcvBuffer);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
        return kcv;
    }

    /**
     * 计算MAC
     *
     * @throws PedException
     */
    public byte[] pedGetMac(byte keyIndex, byte[] dataIn, byte mode) throws PedException {
        if (dataIn == null) {
            throw new PedException(98, "DataIn cannot be null.");
        }
        // The MAC output is always 8 bytes, whatever the input length.
        byte[] dataOut = new byte[8];
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // This call passes the length as an int, while the DUKPT variant below narrows it
                // to short.
                int rtn = OsPaxApi.PedGetMac(keyIndex, dataIn, dataIn.length, dataOut, mode);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
        return dataOut;
    }

    public PedManager$MacDukptOutput pedGetMacDukpt(byte groupIndex, byte[] dataIn, byte mode) throws PedException {
        if (dataIn == null) {
            throw new PedException(98, "DataIn cannot be null.");
        }
        short dataInLen = (short) dataIn.length;
        // The output object supplies the MAC and KSN arrays the native call writes into.
        PedManager$MacDukptOutput output = new PedManager$MacDukptOutput(this);
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                int rtn = OsPaxApi.PedGetMacDukpt(groupIndex, dataIn, dataInLen, output.macOut, output.ksnOut, mode);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
        return output;
    }

    /**
     * Declares no checked exception, yet a PedException still reaches the caller through
     * sneakyThrow. Callers who need it must catch Exception or Throwable.
     */
    public byte[] pedGetPinBlock(byte keyIndex, String expPinLen, byte[] dataIn, byte mode, int timeoutMs) {
        try {
            // The PIN block buffer is a fixed 8 bytes.
            byte[] pinBlock = new byte[8];
            if (expPinLen == null) {
                // Only null is rejected here. An empty string passes and becomes the terminator
                // byte alone.
                throw new PedException(98, "ExpPinLenIn cannot be null or an empty string.");
            }
            // The native side expects a NUL-terminated string
            byte[] expPinLenBytes = new StringBuilder(String.valueOf(expPinLen)).append('\0').toString().getBytes();
            synchronized (rpc.lock) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    int rtn = OsPaxApi.PedGetPinBlock(keyIndex, expPinLenBytes, dataIn, pinBlock, mode, timeoutMs);
                    if (rtn != 0) {
                        PedException e = new PedException(rtn);
                        // The buffer is attached to the exception, so a caller can still read what
                        // the device wrote when the call fails.
                        e.saveOutput_pedGetPinBlock(pinBlock);
                        throw e;
                    }
                } catch (IOException r) {
                    Log.e(TAG, String.valueOf(r.getMessage()));
                    throw new PedException(99);
                }
            }
            return pinBlock;
        } catch (Throwable t) {
            // A PedException raised above lands here and is rethrown unchanged, as are runtime
            // exceptions and errors.
            throw sneakyThrow(t);
        }
    }

    public PedManager$PinDukptOutput pedGetPinDukpt(byte groupIndex, String expPinLen, byte[] dataIn, byte mode, int timeoutMs) {
        try {
            // Fixed 8-byte PIN block and 10-byte KSN buffers, filled by the native call.
            byte[] pinBlock = new byte[8];
            byte[] ksn = new byte[10];
            if (expPinLen == null) {
                throw new PedException(98, "ExpPinLenIn cannot be null or an empty string.");
            }
            // getBytes uses the platform default charset. An ASCII string of length n becomes n+1
            // bytes with the terminator.
            byte[] expPinLenBytes = new StringBuilder(String.valueOf(expPinLen)).append('\0').toString().getBytes();
            PedManager$PinDukptOutput output;
            synchronized (rpc.lock) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    output = new PedManager$PinDukptOutput(this);
                    int rtn = OsPaxApi.PedGetPinDukpt(groupIndex, expPinLenBytes, dataIn, ksn, pinBlock, mode, timeoutMs);
                    // The output is filled before the return code is checked, so the exception
                    // below carries the KSN and PIN block even on failure.
                    output.setOutput(ksn, pinBlock);
                    if (rtn != 0) {
                        PedException e = new PedException(rtn);
                        e.savePinDukptOutput(output);
                        throw e;
                    }
                } catch (IOException r) {
                    Log.e(TAG, String.valueOf(r.getMessage()));
                    throw new PedException(99);
                }
            }
            return output;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 获取PED 模块版本信息
     *
     * @return PED 模块版本信息字符串
     * @throws PedException
     */
    public String pedGetVer() throws PedException {
        // A fixed 16-byte buffer. trim strips leading and trailing characters at or below U+0020,
        // which removes NUL padding as well as spaces.
        byte[] ver = new byte[16];
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                int rtn = OsPaxApi.PedGetVer(ver);

                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }

        // Decoded with the platform default charset.
        return new String(ver).trim();
    }

    public void pedInjectKey(byte[] keyData) throws PedException {
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // keyData goes straight to the native side, with no null or length check here.
                OsPaxApi.PedInjectKey(keyData);
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    /**
     * Returns the caller's own pinBlock array, not a copy. If null is passed and the call
     * succeeds, the result is null.
     */
    public byte[] pedReGenPinBlock(byte keyIndex, ST_KEY_INFO keyInfo, ST_KCV_INFO kcvInfo, byte[] dataIn, byte[] pinBlock, byte mode) {
        try {
            synchronized (rpc.lock) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    int rtn = OsPaxApi.reGenPinBlock(keyIndex, keyInfo, kcvInfo, dataIn, pinBlock, mode);
                    if (rtn != 0) {
                        PedException e = new PedException(rtn);
                        if (pinBlock != null) {
                            // The buffer is attached to the exception only when one was supplied.
                            e.saveOutput_pedReGenPinBlock(pinBlock);
                        }
                        throw e;
                    }
                } catch (IOException r) {
                    Log.e(TAG, String.valueOf(r.getMessage()));
                    throw new PedException(99);
                }
            }
            return pinBlock;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public PedManager$RsaRecoverOutput pedRsaRecover(byte keyIndex, byte[] pucDataIn) throws PedException {
        if (pucDataIn == null) {
            throw new PedException(98, "pucDataIn cannot be null.");
        }
        int length = pucDataIn.length;
        // The output object is built with the input length for its recovered-data buffer. The
        // native call fills that buffer and the key-info buffer.
        PedManager$RsaRecoverOutput output = new PedManager$RsaRecoverOutput(this, length);
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                int rtn = OsPaxApi.PedRsaRecover(keyIndex, pucDataIn, output.pucData, output.pucKeyInfo);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
        return output;
    }

    public void pedSetFunctionKey(byte key) throws PedException {
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // The key value is forwarded without range checks.
                int result = OsPaxApi.PedSetFunctionKey(key);
                if (result != 0) {
                    throw new PedException(result);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    public void pedSetIntervaltime(int tpkInterval, int takInterval) throws PedException {
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // Both intervals are forwarded as given. The device validates them and reports
                // errors through the return code.
                int rtn = OsPaxApi.PedSetIntervaltime(tpkInterval, takInterval);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    public void pedSetKeyTag(byte[] keyTag) throws PedException {
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // keyTag is forwarded as is. A null array reaches the native side unchecked.
                int rtn = OsPaxApi.PedSetKeyTag(keyTag);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    public byte[] pedVerifyCipherPin(byte iccSlot, String expPinLen, RSA_PINKEY rsaPinKey, byte mode, int timeoutMs) {
        try {
            // A fixed 2-byte response buffer. It is returned on success and attached to the
            // exception on failure.
            byte[] iccResp = new byte[2];
            if (expPinLen == null) {
                throw new PedException(98, "ExpPinLenIn cannot be null.");
            }
            byte[] expPinLenBytes = new StringBuilder(String.valueOf(expPinLen)).append('\0').toString().getBytes();
            synchronized (rpc.lock) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    // rsaPinKey is passed as an object, with no serialization here.
                    int rtn = OsPaxApi.verifyCipherPin(iccSlot, expPinLenBytes, rsaPinKey, iccResp, mode, timeoutMs);
                    if (rtn != 0) {
                        PedException e = new PedException(rtn);
                        e.saveOutput_pedVerifyCipherPin(iccResp);
                        throw e;
                    }
                } catch (IOException r) {
                    Log.e(TAG, String.valueOf(r.getMessage()));
                    throw new PedException(99);
                }
            }
            return iccResp;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public byte[] pedVerifyPlainPin(byte iccSlot, String expPinLen, byte mode, int timeoutMs) {
        try {
            // Like the cipher variant but without an RSA key. The 2-byte response is also returned
            // or attached to the exception.
            byte[] iccResp = new byte[2];
            if (expPinLen == null) {
                throw new PedException(98, "ExpPinLenIn cannot be null.");
            }
            byte[] expPinLenBytes = new StringBuilder(String.valueOf(expPinLen)).append('\0').toString().getBytes();
            synchronized (rpc.lock) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    int rtn = OsPaxApi.PedVerifyPlainPin(iccSlot, expPinLenBytes, iccResp, mode, timeoutMs);
                    if (rtn != 0) {
                        PedException e = new PedException(rtn);
                        e.saveOutput_pedVerifyPlainPin(iccResp);
                        throw e;
                    }
                } catch (IOException r) {
                    Log.e(TAG, String.valueOf(r.getMessage()));
                    throw new PedException(99);
                }
            }
            return iccResp;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void pedWriteKey(ST_KEY_INFO keyInfo, ST_KCV_INFO kcvInfo) throws PedException {
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // Both info objects are handed over as objects. Unlike pedGetKcv and
                // pedWriteRsaKey, nothing is serialized here.
                int rtn = OsPaxApi.writeKey(keyInfo, kcvInfo);

                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    public void pedWriteKeyVar(byte keyType, byte srcKeyIndex, byte dstKeyIndex, byte[] xorVar, ST_KCV_INFO kcvInfo) throws PedException {
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // Writes to dstKeyIndex a key derived on the device from srcKeyIndex and xorVar.
                // kcvInfo is passed along unchanged.
                int rtn = OsPaxApi.writeKeyVar(keyType, srcKeyIndex, dstKeyIndex, xorVar, kcvInfo);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    public void pedWriteRsaKey(byte keyIndex, ST_RSA_KEY rsaKey) throws PedException {
        // Serialized outside the lock. A null rsaKey throws NullPointerException here, not a
        // code-98 PedException.
        byte[] keyBuffer = rsaKey.serialToBuffer();
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                int rtn = OsPaxApi.PedWriteRsaKey(keyIndex, keyBuffer);
                // Runs before the return code is checked, so rsaKey is refreshed from the buffer
                // even when the write fails.
                rsaKey.serialFromBuffer(keyBuffer);
                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    public void pedWriteTIK(byte groupIndex, byte srcKeyIndex, byte[] keyValueIn, byte[] ksn, ST_KCV_INFO kcvInfo) throws PedException {
        if (keyValueIn == null) {
            throw new PedException(98, "KeyValueIn cannot be null.");
        }
        // The narrowing cast wraps lengths: 16 stays 16, 200 becomes -56, and 300 becomes 44.
        byte keyLen = (byte) keyValueIn.length;
        synchronized (rpc.lock) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // The KSN and kcvInfo are forwarded unchecked. Only keyValueIn is null-checked
                // above.
                int rtn = OsPaxApi.writeTIK(groupIndex, srcKeyIndex, keyLen, keyValueIn, ksn, kcvInfo);

                if (rtn != 0) {
                    throw new PedException(rtn);
                }
            } catch (IOException r) {
                Log.e(TAG, String.valueOf(r.getMessage()));
                throw new PedException(99);
            }
        }
    }

    // Rethrows a checked exception from a method that does not declare it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler needs no throws
        // clause. The cast is erased at run time, so the original throwable, checked or not,
        // propagates unchanged. The method never returns normally; the caller's throw keyword only
        // satisfies flow analysis.
        throw (T) thrown;
    }
}
