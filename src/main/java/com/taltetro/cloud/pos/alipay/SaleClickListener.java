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
        owner.payUtil.startPay(voucherNo, tradeAmount + "", PayDialog.currentTimestamp(), "", SaleWay.SALE);
	}
}
