/*
 * Wraps two serial customer displays as lazily built singletons. getDisplay opens /dev/ttyS1 at
 * 9600 baud and getDisplay3 opens /dev/ttyS3 at 2400 baud, and each keeps its port and output
 * stream in static fields. Whichever instance a caller holds, sendText always writes to the ttyS3
 * stream and reset always writes to the ttyS1 stream, so the matching getter must have returned
 * non-null first. Each send rebuilds the buffer field and flushes right after writing.
 */
package com.taltetro.cloud.dispaly;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.posmain.InputType;
import com.taltetro.cloud.pos.print.SerialPort;
import com.taltetro.cloud.pos.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 卡线客显封装类
 */

public final class DisplayPort {
    /**
     * Stays null until the matching getter opens its port, so a failed open makes the next call
     * try again.
     */
    private static DisplayPort instance3 = null;
    private static DisplayPort instance1 = null;
    private static SerialPort port3;
    private static SerialPort port1;
    private static OutputStream out3;
    private static OutputStream out1;
    /**
     * Rebuilt by every send method: it holds the three-byte prefix in sendText and the whole
     * sequence in reset.
     */
    protected byte[] buffer;

    public static DisplayPort getDisplay() {
        if (instance1 == null) {
            try {
                File dev = new File("/dev/ttyS1");

                // The port is opened only when the device node exists; otherwise port1 stays null
                // and the null check below returns null.
                if (dev.exists()) {

                    port1 = new SerialPort(new File("/dev/ttyS1"), 9600, 0);
                }

            } catch (SecurityException e) {

            } catch (IOException e) {
                // An open failure shows a toast and falls through to the null check, so the caller
                // gets null. A SecurityException is swallowed with the same result.
                ToastUtil.showToast(ApplicationExt.appContext, "目前机器不支持", 3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (port1 == null) {
                return null;
            }
            out1 = port1.getOutputStream();
            instance1 = new DisplayPort();
        }

        return instance1;
    }

    /**
     * 卡线显示
     *
     * @return
     */
    public static DisplayPort getDisplay3() {
        if (instance3 == null) {
            try {
                File dev = new File("/dev/ttyS3");

                if (dev.exists()) {

                    // Same pattern as getDisplay, but on ttyS3 at 2400 baud, with its own port,
                    // stream and instance.
                    port3 = new SerialPort(new File("/dev/ttyS3"), 2400, 0);
                }

            } catch (SecurityException e) {

            } catch (IOException e) {
                ToastUtil.showToast(ApplicationExt.appContext, "目前机器不支持", 3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (port3 == null) {
                return null;
            }
            out3 = port3.getOutputStream();
            instance3 = new DisplayPort();
        }

        return instance3;
    }

    public final void sendText(InputType command, String text) {

        // PAY and PLU end the frame with ESC s 3, while CHG ends it with ESC s 4. Any other
        // command sends nothing.
        if (command == InputType.PAY || command == InputType.PLU) {
            // Encoded with the platform default charset, so the byte count can differ from the
            // character count for non-ASCII text.
            byte[] bytes2 = text.getBytes();
            buffer = new byte[3];
            // ESC Q A
            buffer[0] = 0x1B;
            buffer[1] = 0x51;
            buffer[2] = 0x41;
            // Four extra slots follow the text. Example: "12.50" is 5 bytes, so bs has 3+5+4 = 12
            // bytes, with the carriage return at index 8 and ESC s 3 at indexes 9 to 11.
            byte[] bs = new byte[buffer.length + bytes2.length + 4];
            System.arraycopy(buffer, 0, bs, 0, buffer.length);
            System.arraycopy(bytes2, 0, bs, buffer.length, bytes2.length);
            // 回车符0x0D, ESC s 3
            bs[buffer.length + bytes2.length] = 0xD;
            bs[buffer.length + bytes2.length + 1] = 0x1B;
            bs[buffer.length + bytes2.length + 2] = 0x73;
            bs[buffer.length + bytes2.length + 3] = 0x33;
            try {
                out3.write(bs, 0, bs.length);
                this.out3.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        if (command == InputType.CHG) {
            byte[] bytes2 = text.getBytes();
            buffer = new byte[3];
            // ESC Q A
            buffer[0] = 0x1B;
            buffer[1] = 0x51;
            buffer[2] = 0x41;
            byte[] bs = new byte[buffer.length + bytes2.length + 4];
            System.arraycopy(buffer, 0, bs, 0, buffer.length);
            System.arraycopy(bytes2, 0, bs, buffer.length, bytes2.length);
            // 回车符0x0D, ESC s 4
            bs[buffer.length + bytes2.length] = 0xD;
            bs[buffer.length + bytes2.length + 1] = 0x1B;
            bs[buffer.length + bytes2.length + 2] = 0x73;
            bs[buffer.length + bytes2.length + 3] = 0x34;
            try {
                out3.write(bs, 0, bs.length);
                this.out3.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过ttyS1发送ESC p指令
     */
    public final void reset() {
        // The ESC p pair is followed by 0x00, 0x05 and 0xFF. The write goes to out1, which only
        // getDisplay opens.
        buffer = new byte[5];
        buffer[0] = 0x1B;
        buffer[1] = 0x70;
        buffer[2] = 0x00;
        buffer[3] = 0x05;
        buffer[4] = (byte) 0xFF;

        try {
            out1.write(buffer, 0, buffer.length);
            this.out1.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
