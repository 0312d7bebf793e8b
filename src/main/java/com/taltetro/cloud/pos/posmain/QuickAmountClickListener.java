package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.rpos.R;

import java.text.DecimalFormat;

/**
 * 现金按钮点击事件
 *
*/
final class QuickAmountClickListener implements View.OnClickListener {

    final PaymentDialog paymentDialog;

    QuickAmountClickListener(PaymentDialog paymentDialog) {

        this.paymentDialog = paymentDialog;
    }

    /**
     * Adds 20, 50 or 100 to the amount already typed. A fresh input is emptied first, so the
     * note's value replaces it instead of adding to it.
     */
    @Override
    public final void onClick(View view) {

        //判断输入框数值是否为新输入
        if (paymentDialog.inputFresh) {

            //设置为非新输入
            paymentDialog.inputFresh = false;

            //清空输入数值
            paymentDialog.inputBuffer.delete(0, paymentDialog.inputBuffer.length());

            //将数值显示到支付界面
            paymentDialog.inputView.setText(paymentDialog.inputBuffer);
        }

        //获取输入金额
        double curAmount;
        curAmount = CommonUtils.parseDoubleSafe(paymentDialog.inputBuffer.toString());

        //按钮面额
        int mode = 0;

        //获取按钮面额,20,50,100
        switch (view.getId()) {

            case R.id.btn_rmb_20:
                mode = 20;

                //获取累计输入金额
                curAmount += mode;
                break;
            case R.id.btn_rmb_50:
                mode = 50;

                //获取累计输入金额
                curAmount += mode;
                break;
            case R.id.btn_rmb_100:
                mode = 100;

                //获取累计输入金额
                curAmount += mode;
                break;
        }

        //支付键盘显示累计金额
        paymentDialog.inputBuffer.delete(0, paymentDialog.inputBuffer.length());
        DecimalFormat dcimal = new DecimalFormat();
        // Keeps at most two decimals without grouping, using the default locale's decimal separator.
        // For example, 1020.5 shows as 1020.5 and 120.0 shows as 120. A button with any other id
        // adds nothing, but the amount is still reformatted.
        dcimal.applyPattern("0.##");
        paymentDialog.inputBuffer.append(dcimal.format(curAmount));
        paymentDialog.inputView.setText(paymentDialog.inputBuffer);
    }
}
