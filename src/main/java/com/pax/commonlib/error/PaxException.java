/*
 * Checked exception base class that keeps an integer error code. It builds its message from the
 * error table's text followed by the code written in hex.
 */
package com.pax.commonlib.error;

/**
 * 
 * PAX 自定义异常类，带有错误码
 * 
 * 
 */
public abstract class PaxException extends Exception {
    private int code = 0;

    public PaxException(int errorCode) {
        super(messageFor(errorCode));
        code = errorCode;
    }

    /**
     * 根据错误码生成异常信息
     */
    private static String messageFor(int code) {
        // Negates the code before formatting it in hex. For example, -131073 yields its table text
        // followed by "(-0x20001)".
        return ErrorMessages.getInstance().getMessage(code) + String.format("(-0x%x)", Integer.valueOf(-code));
    }

    /**
     * 返回异常错误码
     */
    public final int getCode() {
        return code;
    }

    /**
     * 打印错误码及异常栈
     */
    @Override
    public void printStackTrace() {
        System.err.println("Exception Code : " + code);
        super.printStackTrace();
    }
}
