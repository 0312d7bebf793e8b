/*
 * Sounds the system beeper once and turns any failure into a false return value instead of an
 * exception.
 */
package com.pax.baselib.system;

import com.pax.api.BaseSystemManager;

public final class BeepUtils {
    
    /**
     * 以频率4，200ms鸣叫一声
     * @return true if Success
     */
    public static boolean beep() {
        boolean bRet = false;
        try {
             BaseSystemManager.getInstance().beepF((byte) 0x04, 200);
             bRet = true;
        } catch (Exception e) {
             e.printStackTrace();
        }
        return bRet;
     }

}
