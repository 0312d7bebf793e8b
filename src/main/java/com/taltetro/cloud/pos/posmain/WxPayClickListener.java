/*
 * Handles the WeChat Pay button by testing conditions in a fixed order. After the ClickGuard
 * check, the ApplicationExt.isDebugMode flag, isKoolpos and bankPayMode are tested. Only the last
 * branch looks at the sale way, device model and the wx_sub_mch_id parameter, and that branch
 * reloads bankPayMode from the isbf parameter afterward.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

/**
 * 微信支付按钮
 *
 */
final class WxPayClickListener implements View.OnClickListener {

    /**
     * 内部内对象
     */
    final PaymentDialog paymentDialog;

    /**
     * 构造方法
     */
    WxPayClickListener(PaymentDialog paymentDialog) {

        this.paymentDialog = paymentDialog;
    }
    @Override
    public final void onClick(View view) {

        if (ClickGuard.isBlocked())
            return;

	    if (!ApplicationExt.isDebugMode) {
	        // 无网络
            ToastUtil.showToast(paymentDialog.activity, paymentDialog.activity.getString(R.string.net_work_warning), Toast.LENGTH_SHORT);
	    } else if( paymentDialog.isKoolpos.equals("1")) {
		    // With isKoolpos equal to "1" the button calls payByScore instead of a WeChat payment.
		    PaymentDialog.payByScore(paymentDialog);
	    } else if (paymentDialog.bankPayMode.equals("1")) {
            //待付金额，单位分
            int realPayAmount = (int) Math.round((paymentDialog.needPay - paymentDialog.paidAmount) * 100);
            // Outstanding amount in cents, rounded. For example, needPay 35.5 and paidAmount 10
            // give 2550, and an overpaid bill gives a negative value.
            paymentDialog.sendSaleCode(realPayAmount);
        } else {
            if ( paymentDialog.activity.saleBill.saleWay == SaleWay.RETURN) {
                //退货单不可用微信支付
                Toast.makeText(paymentDialog.activity, paymentDialog.activity.getResources().getString(R.string.wxnoavailable), Toast.LENGTH_SHORT).show();
            } else {
                String isUserWx = PosDatabase.getSysParm("wx_sub_mch_id", "");
                if (PosMainActivity.isModel8916())
                {
                    // The 8916 model calls payByPayWayIntent with 2 and 89162 without checking
                    // wx_sub_mch_id.
                    paymentDialog.payByPayWayIntent(2,89162);
                }
                else
                {
                    if (isUserWx.equals(""))
                    {
                        ToastUtil.showToast(paymentDialog.activity, paymentDialog.activity.getResources().getString(R.string.wxnosetmuchid), Toast.LENGTH_SHORT);
                    }
                    else
                        paymentDialog.payByWeChat();
                }
            }

            //在图标点击后，进行重置
            paymentDialog.bankPayMode = PosDatabase.getSysParm("isbf", "0");
        }
    }
}
