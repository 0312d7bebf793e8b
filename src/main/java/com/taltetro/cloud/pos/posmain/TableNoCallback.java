/*
 * Receives a table number through the DiscountCallback interface and ignores the pay type. The
 * number, prefixed with the posmain_table_num string, is written to the sale bill's cardNo and to
 * the table label, which is then made visible.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.rpos.R;

import java.text.DecimalFormat;

/**
 * 桌号输入回调
 *
 */
final class TableNoCallback implements DiscountCallback {

    /**
     * 内部内对象
     */
    final PaymentDialog paymentDialog;

    /**
     * 是否随后显示支付弹窗
     */
    private final boolean refreshAfter;

    /**
     * 构造方法
     */
    TableNoCallback(PaymentDialog paymentDialog) {

        this.paymentDialog = paymentDialog;
        // This is the only constructor and the field is final, so showPayPopup at the end never
        // runs.
        this.refreshAfter = false;
    }

    @Override
    public final void applyDiscount(int payType, double payValue) {

        // A value of -1 leaves bill and label untouched. Otherwise format "0" rounds to a whole
        // number, e.g. 12.6 becomes "13".
        if (payValue != -1) {
            // 桌号
            String tableNum = new DecimalFormat("0").format(payValue);
            paymentDialog.activity.saleBill.cardNo = paymentDialog.activity.getString(R.string.posmain_table_num) + tableNum;
            paymentDialog.tableNumView.setText(paymentDialog.activity.getString(R.string.posmain_table_num) + tableNum);
            paymentDialog.tableNumView.setVisibility(View.VISIBLE);
        }
        if (refreshAfter)
            paymentDialog.showPayPopup();
    }
}
