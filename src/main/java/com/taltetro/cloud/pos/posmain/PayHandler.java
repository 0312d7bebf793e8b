/*
 * Receives messages for the value card payment dialog and updates its state on the handler's
 * thread. Card reads from several sources (what 10, 111, 132 and 256) put a member code into the
 * dialog and run searchMember. What 1410211739 applies the found member to the sale and resets the
 * amount due. What 14 and 16 record value card and score payments after the server check threads
 * succeed, 1000 closes the progress, and 1001 and 1002 show errors.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class PayHandler extends Handler {
    final ValueCardPayDialog dialog;

    PayHandler(ValueCardPayDialog valueCardPayDialog) {
        this.dialog = valueCardPayDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs before the switch for every message, including ignored ones, so each finished
        // request clears the activity's progress whatever its outcome.
        ProgressUtil.hideProgress(this.dialog.activity);
        switch (msg.what) {
            case 10:
                // A null or empty code is ignored without any message.
                if (!TextUtils.isEmpty((String) msg.obj)) {
                    ValueCardPayDialog.setMemberCode(this.dialog, (String) msg.obj);
                    this.dialog.searchMember();
                    return;
                }
                return;
            // The value card check passed, so record a payment for payAmount. The dialog stays
            // open with a message if recording throws.
            case 14:
                ProgressUtil.dismissProgress();
                try {
                    this.dialog.saleOrder.addPayment(PosDatabase.queryPaymentByCode(PaymentType.ValueCard.getCode()), this.dialog.payAmount, "", "", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(this.dialog.context, "支付记录失败", 1);
                    return;
                }
                this.dialog.dismiss();
                return;
            // Score payment: after ScorePayCheckThread's check passes, records payAmount with
            // payScore as the last argument. As in case 14, a failure keeps the dialog open.
            case 16:
                ProgressUtil.dismissProgress();
                try {
                    this.dialog.saleOrder.addPayment(PosDatabase.queryPaymentByCode(PaymentType.Score.getCode()), this.dialog.payAmount, "", "", this.dialog.payScore);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    ToastUtil.show(this.dialog.context, "支付记录失败", 1);
                    return;
                }
                this.dialog.dismiss();
                return;
            case 111:
                // A null obj shows a toast, while an empty string is ignored without one.
                if (msg.obj == null) {
                    ToastUtil.show(this.dialog.context, "暂不支持此卡", 1);
                    return;
                } else if (!TextUtils.isEmpty((String) msg.obj)) {
                    ValueCardPayDialog.setMemberCode(this.dialog, (String) msg.obj);
                    this.dialog.searchMember();
                    return;
                } else {
                    return;
                }
            case 132:
                // An arg1 of 2 or a missing koolCardReader skips the read. Otherwise the card is
                // read only for event id 0 with data, and only after verifyCard succeeds.
                if (this.dialog.koolCardReader != null && msg.arg1 != 2) {
                    Bundle bd = msg.getData();
                    int nEventID = bd.getInt("nEventID");
                    int nEventDataLength = bd.getInt("nEventDataLength");
                    if (nEventID == 0 && nEventDataLength > 0) {
                        if (!this.dialog.koolCardReader.verifyCard()) {
                            ToastUtil.show(this.dialog.context, this.dialog.context.getString(R.string.pwdWrong), 0);
                            return;
                        }
                        String str = this.dialog.koolCardReader.readMifare();
                        if (!TextUtils.isEmpty(str)) {
                            ValueCardPayDialog.setMemberCode(this.dialog, str);
                            this.dialog.searchMember();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 256:
                this.dialog.memberInput.setText(msg.obj.toString());
                // The whole text is selected, so the next typed input replaces it.
                this.dialog.memberInput.setSelection(0, this.dialog.memberInput.length());
                this.dialog.searchMember();
                return;
            case 1000:
                ProgressUtil.dismissProgress();
                return;
            case 1410211739:
                // refreshAll and calcDiscount run before needPay is read, so the amount due
                // reflects the newly applied member. For example, needPay 50.0 and paidAmount 20.0
                // give 30.0, which is shown and becomes the default payAmount.
                this.dialog.activity.applyMember(this.dialog.member);
                this.dialog.saleOrder.refreshAll();
                this.dialog.saleOrder.calcDiscount();
                this.dialog.totalAmount = this.dialog.saleOrder.needPay - this.dialog.saleOrder.paidAmount;
                this.dialog.payMoneyView.setText(new StringBuilder(String.valueOf(this.dialog.totalAmount)).toString());
                this.dialog.payAmount = this.dialog.totalAmount;
                ValueCardPayDialog.showMemberInfo(this.dialog);
                return;
            case 1001:
            case 1002:
                // msg.obj must be non-null here because toString is called on it directly.
                ToastUtil.show(this.dialog.activity, msg.obj.toString(), 3);
                return;
            default:
                return;
        }
    }
}
