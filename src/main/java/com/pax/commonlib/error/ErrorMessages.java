/*
 * Maps negative integer error codes to readable descriptions of communication failures, and falls
 * back to a generated string for any code not in the table. The table is static but is filled only
 * by the private constructor, so getMessage finds entries only after getInstance has run once.
 */
package com.pax.commonlib.error;

import java.util.HashMap;

/**
 * 错误码描述
 * 
 * 
 */
public final class ErrorMessages {
    private static HashMap messages = new HashMap();
    private static ErrorMessages instance;

    private ErrorMessages() {
        messages.put(Integer.valueOf(-131073),
                "通讯错误-连接失败");
        messages.put(Integer.valueOf(-131074), "通讯错误-发送失败");
        messages.put(Integer.valueOf(-131075),
                "通讯错误-接收失败");
        messages.put(Integer.valueOf(-131076),
                "通讯错误-拆链失败");
        messages.put(Integer
                .valueOf(-131077),
                "通讯错误-HTTP GET失败");
        messages.put(Integer.valueOf(-131078),
                "通讯错误-HTTP POST失败");
        messages.put(Integer.valueOf(-131079), "通讯错误-取消操作");
    }

    public static synchronized ErrorMessages getInstance() {
        if (instance == null)
            instance = new ErrorMessages();
        return instance;
    }

    public static String getMessage(int code) {
        String str = (String) messages.get(Integer.valueOf(code));
        if (str == null) {
            // Unknown codes still produce text, so getMessage never returns null. For example,
            // code 5 gives "Undefined Error Code:(5)".
            str = "Undefined Error Code:(" + code + ")";
        }
        return str;
    }
}
