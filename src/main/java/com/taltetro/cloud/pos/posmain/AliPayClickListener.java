/*
 * Handles the Alipay button by testing conditions in a fixed order and starting the first matching
 * route. A click that ClickGuard blocks is ignored. After that come the ApplicationExt.isDebugMode
 * flag, the dialog's isKoolpos setting and the bill's sale way. Only then do the device model and
 * the isUserAliPayV2 system parameter pick the payment call.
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
 * 支付宝按钮
 *
*/
final class AliPayClickListener implements View.OnClickListener {

    /**
     * 内部内对象
     */
    final PaymentDialog paymentDialog;

    /**
     * 构造方法
     */
    AliPayClickListener(PaymentDialog paymentDialog) {

        this.paymentDialog = paymentDialog;
    }
    @Override
    public final void onClick(View view) {

        if (ClickGuard.isBlocked())
            return;

	    // When this flag is false, only the net_work_warning toast appears and no payment starts.
	    if (!ApplicationExt.isDebugMode) {
		    // 无网络
		    ToastUtil.showToast(paymentDialog.activity, paymentDialog.activity.getString(R.string.net_work_warning), Toast.LENGTH_SHORT);
	    } else if( paymentDialog.isKoolpos.equals("1")) {
		    // With isKoolpos equal to "1" the button runs payByValueCard, even for return bills,
		    // because this test comes before the sale-way test.
		    PaymentDialog.payByValueCard(paymentDialog);
	    } else if( paymentDialog.activity.saleBill.saleWay == SaleWay.RETURN) {
	    	//退货单不可用支付宝
		    Toast.makeText(paymentDialog.activity, paymentDialog.activity.getResources().getString(R.string.zfbnoavailable), Toast.LENGTH_SHORT).show();
	    } else {
		    String isUserZFB = PosDatabase.getSysParm("isUserAliPayV2", "");
        	// On the 8916 model payByPayWayIntent is called with 2 and 89163, and the
        	// isUserAliPayV2 value is not checked.
        	if (PosMainActivity.isModel8916())
            {
                paymentDialog.payByPayWayIntent(2,89163);
            }
            else {
                // A missing parameter reads as the "" default, so it blocks payByAliPay in the
                // same way as an empty value.
                if (isUserZFB.equals("")) {
                    ToastUtil.showToast(paymentDialog.activity, paymentDialog.activity.getResources().getString(R.string.alinosetmuchid), Toast.LENGTH_SHORT);
                } else {
                    paymentDialog.payByAliPay();
                }
            }
	    }
    }
}
