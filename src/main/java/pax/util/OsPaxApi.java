/*
 * Declares static native methods bound to the paxapijni library, which the static initializer
 * loads once when the class is first used. Almost every call passes data as byte arrays and
 * primitive codes. Results come back through a byte or int return value or through the arrays the
 * caller passed in, and the Java side checks nothing. The five wrappers at the end serialize
 * ST_KEY_INFO, ST_KCV_INFO and RSA_PINKEY objects with serialToBuffer and forward the bytes to the
 * matching Ped native method. RpcClient uses open_rpc and close_rpc to open and close its
 * connection.
 */
package pax.util;

import com.pax.api.model.RSA_PINKEY;
import com.pax.api.model.ST_KCV_INFO;
import com.pax.api.model.ST_KEY_INFO;

import java.io.IOException;

/*
 * JNI API
 */
public class OsPaxApi {

    static {
        // If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError,
        // and every later use of OsPaxApi fails as well.
        System.loadLibrary("paxapijni");
    }

    /**
     * This method returns nothing, so the sn array the caller supplies is the only way a value can
     * come back.
     */
    public static native void EXReadSN(byte[] sn);
// image start
    public static native int EnumFont(byte[] fontName, int cntMax);

    /**
     * File names cross as raw bytes, so the caller chooses the encoding and any terminator;
     * nothing here converts or checks them.
     */
    public static native int FileToFont(byte[] fileName) throws IOException;

    public static native int FileToMonitor(byte[] fileName) throws IOException;

    public static native int FileToApp(byte[] fileName) throws IOException;

    public static native int FileToParam(byte[] appName, byte[] fileName, int type) throws IOException;

    /**
     * readLen is not compared with fontData.length on the Java side; any bound is left to the
     * native code.
     */
    public static native int ReadFontLib(int offset, byte[] fontData, int readLen);
// image end

    public static native int Tdes(byte[] keyValue, byte[] inData, int len, byte[] outData, int nKeyType,
                                  byte Flag);

    /**
     * Unlike Tdes, this takes no key-type argument; it is given only the key array, the data
     * length and a one-byte mode.
     */
    public static native int Des(byte[] key, byte[] src, int len, byte[] dest, byte mode);

    public static native void GetTime(byte[] clockData);

    /**
     * GetTime reports only through clockData, while SetTime also returns a byte status.
     */
    public static native byte SetTime(byte[] clockData);

    public static native byte GetEnv(byte[] name, byte[] output);

    public static native byte PutEnv(byte[] name, byte[] value);

    /**
     * Timer ids are Java bytes, so at most 256 distinct ids can be expressed.
     */
    public static native void TimerSet(byte id, int time);


    public static native int TimerCheck(byte id);

    public static native int GetTimerCount();

    /**
     * Returns a Java char, which is an unsigned 16-bit value, and may throw IOException from the
     * native side.
     */
    public static native char kbhit() throws IOException;

    public static native char getkey() throws IOException;

    public static native void kbflush() throws IOException;

    public static native void kbmute(byte flag) throws IOException;

    public static native void Beep();

    public static native void BeepF(byte freq, int delay);

    public static native void Beef(byte freq, int delay);

    public static native int filesize(byte[] filename) throws IOException;

    public static native int remove(byte[] filename) throws IOException;

    public static native int fexist(byte[] filename) throws IOException;

    public static native int freesize() throws IOException;

    /**
     * The handle and fd ints taken by the calls below are plain values; nothing in Java records
     * which ones are open, so closing them is up to the caller.
     */
    public static native int open(byte[] filename, int oflag) throws IOException;

    public static native int close(int handle) throws IOException;

    public static native int write(int handle, byte[] data, int length) throws IOException;

    public static native int read(int handle, byte[] recvdata, int gettingLen) throws IOException;

    public static native int seek(int fd, int offset, int fromwhere) throws IOException;

    /**
     * tell returns a long while seek and truncate take int offsets, so a position above
     * Integer.MAX_VALUE cannot be passed back without narrowing.
     */
    public static native long tell(int fd) throws IOException;

    public static native int truncate(int fd, int fileSize) throws IOException;

    public static native void FsRecycle(int timeout) throws IOException;

    public static native void close_rpc();

    /**
     * RpcClient treats 0 from open_rpc as success and throws PosSideException for any other value.
     */
    public static native int open_rpc();

    public static native byte HangOff() throws IOException;


    public static native byte M1WriteBlock(byte block, byte[] data);

    public static native byte M1ReadBlock(byte block, byte[] data);

    public static native byte M1Operate(byte block, byte index, byte[] indata, byte outBlock);

    public static native byte M1Authority(byte block, byte index, byte[] key, byte[] sn);


    /**
     * No length argument is passed, so the native side can only go by the size of the random array
     * itself.
     */
    public static native void PciGetRandom(byte[] random);

    public static native int RSAKeyPairGen(byte[] public_keys, byte[] private_keys, int flag, int keybit);

    public static native int RSARecover(byte[] Eb, int k, byte[] pSrc, int flag, byte[] pDst1, byte[] pDst2);


    public static native void IccClose(byte slot) throws IOException;

    public static native byte IccDetect(byte slot) throws IOException;

    public static native byte IccInit(byte slot, byte[] atr) throws IOException;

    public static native byte PiccSetup(byte pcdmode, byte[] picctype);

    public static native byte PiccOpen();

    public static native void PiccLight(byte red, byte green);

    public static native byte PiccRemove(byte picctype, byte picctypelast);

    public static native void PiccClose();

    /**
     * apdulen is a signed byte, so a length from 128 to 255 must be passed as its two's-complement
     * value; for example, (byte) 200 is -56.
     */
    public static native byte PiccIsoCommand(byte apdulen, byte[] apdu, byte[] responselen);

    public static native byte PiccDetect(byte mode, byte[] picctype, byte[] tag1info, byte[] tag2info,
                                         byte[] tag4info);

    public static native byte PiccInitFelica(byte rate, byte polarity);

    /**
     * recvLen is an int array rather than an int, which lets the native side write a value the
     * caller can read after the call.
     */
    public static native byte PiccCmdExchange(int sendLen, byte[] sendData, int[] recvLen, byte[] recvData);

    public static native void MagClose() throws IOException;

    public static native void MagOpen() throws IOException;

    public static native byte MagSwiped() throws IOException;

    public static native void MagReset() throws IOException;

    public static native byte PortOpen(byte port, byte[] setup);

    public static native byte PortClose(byte port);

    /**
     * millis is a short here, which caps the value at 32767, while PortRecvs takes an int.
     */
    public static native int PortPeep(byte port, byte[] frameBuffer, short millis);

    public static native int PortRecvs(byte port, byte[] recvBuffer, int expectLen, int millis);

    public static native byte PortSends(byte port, byte[] sendBuffer, int length);

    public static native byte PortTxPoolCheck(byte port);

    public static native byte PortReset(byte port);

    public static native int RSAKeyPairVerify(byte[] PrivateKey, byte[] PublicKey);

    public static native int PedSetFunctionKey(byte cFunFlag);


    /**
     * Reached from verifyCipherPin, which serializes an RSA_PINKEY into cipherPin.
     */
    public static native int PedVerifyCipherPin(byte cPinNo, byte[] pchTitle, byte[] cipherPin, byte[] Random,
                                                byte nIsOnline, int nRemainCnt);

    public static native void s_GetMatrixDot(byte[] strValue, byte[] Rsv, byte[] colorData, byte bDataType);


    public static native void IccAutoResp(byte bSlot, byte bAutoResp) throws IOException;

    public static native byte IccIsoCommand(byte bParam1, byte[] aParam2, byte[] aParam3) throws IOException;


    /* 获取终端信息 */
    public static native int GetTermInfo(byte[] pstDevInfo);

    /* 获取文件信息 */
    public static native int GetFileInfo(byte[] pstFileInfo) throws IOException;

    /**
     * len is passed separately from indata and is not checked against indata.length in Java;
     * outdata is the only return channel.
     */
    public native static void Hash(byte[] indata, int len, byte[] outdata);


    public native static byte ModemDial(byte[] telno, byte[] pdiApn, byte dialmode) throws IOException;

    public native static byte ModemRxd(byte[] pucOutCh, byte[] pusTimerId) throws IOException;

    public native static byte ModemCheck() throws IOException;

    public native static byte ModemReset() throws IOException;

    public native static byte ModemExCommand(byte[] pszAtCmdInfo, byte[] pszAckInfo, byte[] rsv, short sRetLen) throws IOException;

    /**
     * usOutTimerValue is a short, so values from 32768 up can only be passed as negative shorts.
     */
    public native static byte ModemTxd(byte[] pucInCh, short usOutTimerValue) throws IOException;

    public native static byte ModemAsyncGet(byte[] pszIpInfo) throws IOException;

    public native static byte MagRead(byte[] track1, byte[] track2, byte[] track3) throws IOException;

    public native static byte OnHook() throws IOException;

    public native static byte ReadVerInfo(byte[] pstVerInfo);

    public native static int GetTermInfoExt(byte[] Data, int Len);

    public native static void ReadSN(byte[] userSN);

    public native static int GetLastError() throws IOException;

    public native static int PedSetIntervaltime(int caltimecode, int flag);

    public native static int PedInjectKey(byte[] initkey);

    public native static int PedSetKeyTag(byte[] keytag);

    /**
     * iKeyLen is an int but ucInDataLen is a byte, so from Java the data length is limited to the
     * byte range of -128 to 127.
     */
    public native static int PedCalcDES(byte ucMode, byte[] pKey, int iKeyLen, byte[] psInData, byte ucInDataLen);

    public native static int PedGetVer(byte[] ver);

    public native static int PedErase();

    public native static int PedEraseKey(byte ucMode, byte ucKeyID);

    public native static int PedGetDukptKSN(byte unType, byte[] dukptIds);

    public native static int PedDukptDes(byte unType, byte ucSch, byte[] psKsn, short sKSNLen, byte[] psIV, byte[] pOrg, byte[] pResult, byte ucLen);

    public native static int PedDukptIncreaseKsn(byte unType);

    public native static int PedGetPanBlock(byte ucPanLen, byte[] psPanData, byte[] psOutPanBlock, short sPanBlockLen, byte[] psSpePinAlgo, byte ucFlag);

    public native static int PedGetPinBlock(byte ucType, byte[] psPwd, byte[] psAccNo, byte[] psOutBlock, byte ucRandom, int ucDatalen);

    public native static int PedGetPinDukpt(byte unType, byte[] psKSN, byte[] psPwd, byte[] psAccNo, byte[] psOutPinBlock, byte ucRandom, int flag);

    public native static int PedRsaRecover(byte unType, byte[] pkeylen, byte[] psIn, byte[] psOut);

    public native static int PedWriteRsaKey(byte unType, byte[] psStdKeyFmt);

    public native static int PedVerifyPlainPin(byte unType, byte[] pwd_len, byte[] pwd_buf, byte type, int timeout);

    public native static int PedGetMac(byte ucType, byte[] psIn, int ulInLen, byte[] psOut, byte ucMode);

    public native static int PedGetMacDukpt(byte ucKeyID, byte[] psIn, short sInLen, byte[] psKsn, byte[] psOut, byte ucMode);

    public native static int PedCmd(byte[] psCmd, byte[] psResult);

    public native static int PedGetKcv(byte keyType, byte keyIdx, byte[] kcv);

    /**
     * Reached from reGenPinBlock, which fills keyInfo and kcvInfo from model objects or with null.
     */
    public native static int PedReGenPinBlock(byte updateFlag, byte[] keyInfo, byte[] kcvInfo, byte[] dataIn, byte[] dataOut, byte format);

    /**
     * Target of writeKey; both arrays either come from serialToBuffer or are null.
     */
    public static native int PedWriteKey(byte[] stKeyInfo, byte[] stIsKcv);

    public static native int PedWriteKeyVar(byte srckeyType, byte srckeyidx, byte dstkeyid, byte[] keyvalue, byte[] stIsKcv);

    public static native int PedWriteTIK(byte mainkeyid, byte userkeytype, byte userkeyidx, byte[] psEnKeyValue, byte[] psTikValue, byte[] stIsKcv);

    /**
     * A null kcvInfo is forwarded as a null array, not an empty one, and the native int result is
     * returned unchanged.
     */
    public static int writeKeyVar(byte srckeyType, byte srckeyidx, byte dstkeyid, byte[] keyvalue, ST_KCV_INFO kcvInfo) {
        return PedWriteKeyVar(srckeyType, srckeyidx, dstkeyid, keyvalue, kcvInfo != null ? kcvInfo.serialToBuffer() : null);
    }

    /**
     * Follows the same null-to-null pattern as writeKeyVar for the single optional kcvInfo.
     */
    public static int writeTIK(byte mainkeyid, byte userkeytype, byte userkeyidx, byte[] psEnKeyValue, byte[] psTikValue,
                               ST_KCV_INFO kcvInfo) {
        return PedWriteTIK(mainkeyid, userkeytype, userkeyidx, psEnKeyValue, psTikValue,
                kcvInfo != null ? kcvInfo.serialToBuffer() : null);
    }

    /**
     * keyInfo and kcvInfo are serialized independently, so either may be null while the other is
     * present.
     */
    public static int reGenPinBlock(byte updateFlag, ST_KEY_INFO keyInfo, ST_KCV_INFO kcvInfo, byte[] dataIn,
                                    byte[] dataOut, byte format) {
        return PedReGenPinBlock(updateFlag, keyInfo != null ? keyInfo.serialToBuffer() : null,
                kcvInfo != null ? kcvInfo.serialToBuffer() : null, dataIn, dataOut, format);
    }

    /**
     * pinKey is dereferenced with no null check, so a null pinKey throws NullPointerException
     * before any native call.
     */
    public static int verifyCipherPin(byte cPinNo, byte[] pchTitle, RSA_PINKEY pinKey, byte[] Random, byte nIsOnline,
                                      int nRemainCnt) {
        return PedVerifyCipherPin(cPinNo, pchTitle, pinKey.serialToBuffer(), Random, nIsOnline, nRemainCnt);
    }

    /**
     * Calling with both arguments null passes two null arrays to PedWriteKey; serialization
     * happens at each call, so the objects' current field values are used.
     */
    public static int writeKey(ST_KEY_INFO keyInfo, ST_KCV_INFO kcvInfo) {
        return PedWriteKey(keyInfo != null ? keyInfo.serialToBuffer() : null,
                kcvInfo != null ? kcvInfo.serialToBuffer() : null);
    }

}
