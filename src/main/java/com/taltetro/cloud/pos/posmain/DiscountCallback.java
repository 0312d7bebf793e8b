package com.taltetro.cloud.pos.posmain;

/**
 * mode is the dialog's mode at confirm time, so the switchable form reports 1 or 2.
 */
public interface DiscountCallback {

    /**
     * 处理输入结果
     * @param mode 输入模式
     * @param value 输入值，桌号模式取消时为-1
     */
    void applyDiscount(int mode, double value);
}
