/*
 * Drives a contactless Mifare reader through the native ContactlessInterface, and only when the
 * isKoolpos system parameter is "1". getKoolReader keeps one shared instance, whose constructor
 * opens the interface. search starts a PollThread, whose events come back through NotifyEvent to
 * memberQueryHandler as message 0x84. Member data lives in block iBlockId of sector iSectorId.
 * changePwd rewrites key block 3 of that sector, and RecycleCardListener resets it.
 * WriteDataListener and RecycleCardListener call back into write and verifyCard.
 */
package com.taltetro.cloud.mifare;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.koolcloud.jni.ContactlessEvent;
import cn.koolcloud.jni.ContactlessInterface;

import com.taltetro.cloud.pos.serial.HexUtil;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.nio.ByteBuffer;

public final class KoolCardReader {

    private static final int KOOL_READ = 0x84;

    private static final String LOG_TAG = "[NfcMifareActivity]";


    /**
     * Shared instance handed out by getKoolReader, and replaced once it is closed.
     */
    private static KoolCardReader reader = null;

    private boolean dialogRun;

    private Thread thad;

    private Thread thread;
    private Handler memberQueryHandler;
    private boolean searchingRun;

    /**
     * Set when ContactlessInterface.open() returns a non-negative value, cleared by close().
     * While it is false, readMifare, search, stopSearch, verifyCard and writeMifare do nothing.
     */
    private boolean bOpenFlag = false;
    /**
     * Sector and block used for member data; RecycleCardListener and WriteDataListener read these
     * fields directly.
     */
    int iSectorId = 2;
    int iBlockId = 0;

    Context mContext;

    public KoolCardReader(Context context, Handler memberQueryHandler) {
        this.mContext = context;
        this.memberQueryHandler = memberQueryHandler;
        if(PosDatabase.getSysParm("isKoolpos", "0").equalsIgnoreCase("1")){
            openContactlessCard();
        }
    }

    /**
     * Maps 0 to 15 onto '0'-'9' and 'A'-'F' by offset from ASCII 48 and 65, so 11 gives 65 + 1 =
     * 66, which is 'B'. Any other value gives '-'.
     */
    public static char bitsToHex(int i) {
        if (i >= 0 && i <= 9)
            return (char) (i + 48);
        if (i >= 10 && i <= 15)
            return (char) ((i + 65) - 10);
        else
            return '-';
    }

    /**
     * Writes each byte as two upper-case hex digits and stops at the first zero byte, so {0x1A,
     * 0x00, 0x2B} gives "1A". The mask after the shift drops sign bits, so -1 gives "FF". A null
     * array gives the text "null".
     */
    public static String bytesToHex(byte[] data) {
        if (data != null) {
            StringBuilder stringbuilder = new StringBuilder();
            for (byte b : data) {
                int x = (b & 0xFF);
                if (x == 0)
                    break;
                stringbuilder.append(bitsToHex((b >> 4) & 0xf));
                stringbuilder.append(bitsToHex(b & 0xf));
            }
            return stringbuilder.toString();
        } else {
            return "null";
        }
    }

    /**
     * Writes the configured RFRWPASS key to block 3 of sector iSectorId, or twelve F's when the
     * setting is missing or not 12 characters long. A failed write shows a toast.
     */
    private void changePwd(){
        String pass = new CloudUtil(mContext).GetUserData("RFRWPASS");
        if (TextUtils.isEmpty(pass)||pass.length() !=12){
            pass = "FFFFFFFFFFFF";
        }
        byte[] code = null;
        try {
            code = HexUtil.hexToBytesPadded(pass);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        if (!write(iSectorId, 3 , code)) {
            Toast.makeText(mContext, "修改密码失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null and creates nothing unless isKoolpos is "1". Once an open instance exists, later
     * calls ignore their arguments; a closed one is replaced by a new one, which opens again.
     */
    public static KoolCardReader getKoolReader(final Context context, final Handler memberQueryHandler0) {
        if (reader == null || !reader.bOpenFlag) {
            if(!PosDatabase.getSysParm("isKoolpos", "0").equalsIgnoreCase("1")){
                return null;
            }
            reader = new KoolCardReader(context, memberQueryHandler0);
        }
        return reader;
    }

    /**
     * The 16-byte buffer is returned whatever readMifare reports; a negative result is only
     * logged.
     */
    private byte[] read(int iSectorId, int readBlock) {
        byte[] buff = new byte[16];
        int ret = ContactlessInterface.readMifare(iSectorId, readBlock, buff,
                buff.length);

        String strSrtData = null;
        if (ret >= 0) {
            strSrtData = null;
            for (int i = 0; i < buff.length; i++) {
                strSrtData += " " + buff[i];
            }
            strSrtData = getFormatString(buff);
        }

        Log.i(LOG_TAG, "ReadMemory " + strSrtData + ", result = " + ret);

        return buff;
    }

    /**
     * Runs on the PollThread, not the UI thread. Copying the event into a Bundle and sending it as
     * what 0x84 hands it to memberQueryHandler's own thread.
     */
    public final void NotifyEvent(ContactlessEvent event) {
        Log.e("读卡 ", "传送过来了  内容正确 ");
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("nEventID", event.nEventID);
        data.putInt("nEventDataLength", event.nEventDataLength);
        data.putByteArray("arryEventData", event.arryEventData);
        message.setData(data);
        Log.e(LOG_TAG, "发送信息 ： ");
        message.what = KOOL_READ;
        memberQueryHandler.sendMessage(message);
    }

    /**
     * Parses pairs of hex digits into a buffer of num bytes, skipping spaces between pairs and
     * leaving unused bytes zero: "1A 2B" with num 4 gives 0x1A, 0x2B, 0, 0. It throws on an odd
     * digit count, a space inside a pair, a non-hex character, or more than num bytes (through
     * ByteBuffer overflow). rethrow lets checked exceptions escape without being declared.
     */
    public final byte[] bytesFroi98imHex(String s, int num) {
        byte[] result = null;
        try {
            int nlen;
            int i;
            int j;
            int k;
            nlen = num;

            ByteBuffer byteBuffer = ByteBuffer.allocate(nlen);

            char[] chars = s.toCharArray();
            for (i = 0; i < chars.length; i++) {
                if (chars[i] == ' ')
                    continue;

                if (i + 1 < chars.length) {
                    j = valueFromHex(chars[i]);
                    k = valueFromHex(chars[i + 1]);

                    byte b = (byte) (j * 16 + k);

                    byteBuffer.put(b);
                } else {
                    throw new Exception("failed to convert hex string.");
                }

                // Skips the second digit of the pair just consumed.
                i++;
            }

            // A buffer from allocate always has a backing array, so the full num-byte array is
            // returned.
            if (byteBuffer.hasArray() == true) {
                result = byteBuffer.array();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }

        return result;
    }

    /**
     * Cancels any search, closes the interface, clears the open and run flags, then interrupts and
     * drops both helper threads.
     */
    public final void close() {
        // stopSearch must run while bOpenFlag is still set, because it does nothing once the flag
        // is cleared.
        stopSearch();
        if (bOpenFlag)
            ContactlessInterface.close();
        bOpenFlag = false;

        searchingRun = false;
        dialogRun = false;
        if (thread != null) {
            try {
                thread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                thread.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            thread = null;
        }
        if (thad != null) {
            try {
                thad.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                thad.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            thad = null;
        }
    }

    /**
     * Each byte becomes two upper-case hex digits plus a space, so {0x0A, -1} gives "0A FF " with
     * a trailing space.
     */
    public final String getFormatString(byte[] buff) {
        String strSrtData = "";
        for (byte b : buff) {
            strSrtData += String.format("%02X ", b);
        }

        return strSrtData;
    }

    // 打开非接卡接口
    public final void openContactlessCard() {
        // JNI 打开非接卡接口
        int ret = ContactlessInterface.open();
        if (ret < 0) {
            bOpenFlag = false;
        } else {
            bOpenFlag = true;
        }

    }

    /**
     * Returns "" when the interface is not open. Otherwise the bytes before the first zero byte
     * are decoded with the platform charset.
     */
    public final String readMifare() {
        String strData = "";
        if (bOpenFlag) {
            byte[] byteBuf = read(iSectorId, iBlockId);

            int len = 0;
            byte[] trimedByte = new byte[16];
            // Copies bytes up to the first zero byte, so 'A', '1', 0 gives "A1"; a block with no
            // zero byte yields all 16 bytes.
            for (len = 0; len < byteBuf.length; len++) {
                if (byteBuf[len] != 0)
                    trimedByte[len] = byteBuf[len];
                else
                    break;
            }

            if (len >= 0) {
                strData = new String(trimedByte, 0, len);
                Log.i("RFID Read Raw Data", strData);
            } else {
                strData = null;
            }
            if (strData == null) {
                Toast.makeText(mContext, "读数据失败！", Toast.LENGTH_SHORT).show();
                return "";
            }
        }
        return strData;
    }

    /**
     * Only shows the confirmation; the recycle itself runs in RecycleCardListener when the dialog
     * is confirmed.
     */
    public final void recyle(){
        ToastUtil.showConfirmDialog(mContext, R.string.tip_recycle_member_card_msg, new RecycleCardListener(this),
                false);
    }

    public final void search() {
        if (bOpenFlag) {
            // Ends any earlier search before starting a new poll thread and a new search.
            ContactlessInterface.searchTargetEnd();
            // close() stops it
            thread = new PollThread(this);
            thread.start();
            // 开始练卡任务
            int rs = ContactlessInterface.searchTargetBegin(
                    ContactlessInterface.CONTACTLESS_CARD_MODE_AUTO, 1, -1);
            if (rs >= 0) {
                Log.i(LOG_TAG, "searchTargetBegin() succ");
            } else {
                Log.i(LOG_TAG, "searchTargetBegin() fail");
            }
        }
    }

    public final void stopSearch() {
        if (bOpenFlag) {
            ContactlessInterface.cancelPoll();
            ContactlessInterface.searchTargetEnd();
        }
    }

    /**
     * Returns 0 to 15 for one hex digit of either case, for example 'c' gives 10 + 2 = 12. Any
     * other character throws, so -1 is never returned.
     */
    public final int valueFromHex(char c) {
        int iRet = -1;
        try {
            if (c >= '0' && c <= '9') {
                iRet = c - 0x30;
            } else if (c >= 'a' && c <= 'f') {
                iRet = 10 + c - 'a';
            } else if (c >= 'A' && c <= 'F') {
                iRet = 10 + c - 'A';
            } else {
                throw new Exception("failed to convert hex.");
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return iRet;
    }

    public Boolean verifyCard(){
        if (bOpenFlag) {
            return verifyPinMemory();
        }
        return false;
    }

    /**
     * Tries the configured key and then the factory all-F key against block 0 of sector iSectorId,
     * and returns true if either is accepted. Unlike verifyCard, it does not check bOpenFlag.
     */
    public final boolean verifyPinMemory() {
        String pass = new CloudUtil(mContext).GetUserData("RFRWPASS");
        if (TextUtils.isEmpty(pass)||pass.length() !=12){
            pass = "FFFFFFFFFFFF";
        }
        byte[] code = HexUtil.hexToBytesPadded(pass);
        int ret = ContactlessInterface.verifyPinMifare(iSectorId, 0, code, code.length);
        if(ret >= 0){
            return true;
        }
        // Fall back to the factory default key.
        code = HexUtil.hexToBytesPadded("FFFFFFFFFFFF");
        ret = ContactlessInterface.verifyPinMifare(iSectorId, 0, code, code.length);
        return ret >= 0;
    }


    /**
     * Writes buff without checking bOpenFlag and reports success when writeMifare returns zero or
     * more.
     */
    public final boolean write(int iSectorId, int writeBlock, byte[] buff) {
        byte[] buff1 = buff;

        int ret = ContactlessInterface.writeMifare(iSectorId, writeBlock,
                buff1, buff1.length);

        Log.d(LOG_TAG, "write result = " + ret);
        if (ret >= 0) {
            Log.i(LOG_TAG, "write succ");
            return true;
        } else {
            Log.i(LOG_TAG, "write fail");
            return false;
        }
    }

    /**
     * changePwd rewrites the key block at once, while the area number is written only when the
     * dialog's WriteDataListener is clicked.
     */
    public final void writeMifare(String areaNo) {
        if (bOpenFlag) {
            changePwd();
            ToastUtil.showMessageDialog(mContext, mContext.getString(R.string.putKycard), new WriteDataListener(
                    this, areaNo));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
