package com.taltetro.cloud.pos.alipay;

import android.view.View;

import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.util.ClickGuard;

final class SaleClickListener implements View.OnClickListener{
	final PayDialog owner;
	SaleClickListener(PayDialog ins) {
			owner = ins;
	}
	@Override
	public void onClick(View arg0) {
        // check double click
        if (ClickGuard.isFastClick()) {
            return;
        }
        String tradeAmount = owner.amountView.getText().toString();
        String voucherNo = owner.voucherNoEdit.getText().toString();
        // A refund names the recorded trade; a sale numbers a new one from the time
        String tradeNo = owner.tradeType == SaleWay.RETURN ? owner.barCode : PayDialog.currentTimestamp();
        owner.payUtil.startPay(voucherNo, tradeAmount + "", tradeNo, "", owner.tradeType);
	}
}
