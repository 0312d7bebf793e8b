/*
 * Confirm button of the bank card dialog. It parses the entered amount and keeps two decimals. If
 * the amount is positive and no larger than the due amount, it reports it with the voucher number
 * through the callback and closes the dialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class BankCardOkListener implements View.OnClickListener {
    final BankCardDialog bankCardDialog;

    BankCardOkListener(BankCardDialog bankCardDialog) {
        this.bankCardDialog = bankCardDialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            // 防快速连击
            if (ClickGuard.isFastClick()) return;

            // With no callback there is nobody to receive the payment, so the click is ignored and
            // the dialog stays open.
            if (bankCardDialog.callback == null) {
                return;
            }
            // 处理回调
            String strAmountValue = bankCardDialog.amountEdit.getText().toString();
            String voucherNo = bankCardDialog.voucherEdit.getText().toString();
            // An empty field stays at 0.0 and is then refused by the positive-amount check.
            double amountValue = 0.0;
            // 支付金额
            if (strAmountValue.length() != 0) {
                amountValue = CommonUtils.parseDoubleSafe(strAmountValue);
            }
            // 金额只允许2位小数
            amountValue = CommonUtils.roundDecimal(amountValue, 2);

            // 输入的支付金额必须大于零
            if (amountValue <= 0.0) {
                String inputMsg = bankCardDialog.getContext().getString(R.string.pospay_Message1011);
                Toast.makeText(bankCardDialog.getContext(), inputMsg, Toast.LENGTH_SHORT).show();
            }
            // 输入的支付金额不能大于应付金额
            else if (bankCardDialog.amount < amountValue) {
                String inputMsg = bankCardDialog.getContext().getString(R.string.pospay_Message1012);
                inputMsg = String.format(inputMsg, bankCardDialog.amount);
                Toast.makeText(bankCardDialog.getContext(), inputMsg, Toast.LENGTH_SHORT).show();
            }
            else {
                // 保存
                bankCardDialog.callback.confirmPayment(amountValue, voucherNo, "11");
                bankCardDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(bankCardDialog.getContext(), e.toString(), 3);
        }
    }
}
