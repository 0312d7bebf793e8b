/*
 * On confirming a cash refund, rewrites every pay flow of the selected bill in place to cash, with
 * paymentId 0 and code CAS, then opens the refund dialog. Anything that reads paymentCode
 * afterwards, including RefundPayClickListener's routing, sees CAS.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

/**
 * 现金退款
 * 
 */

final class CashConfirmListener implements DialogInterface.OnClickListener {
    final PosTransactionQueryDialog queryDialog;

    CashConfirmListener(PosTransactionQueryDialog view) {
		super();
        this.queryDialog = view;
	}

    @Override
	public final void onClick(DialogInterface dialog, int which) {
		for (int i = 0; i < queryDialog.selectedBill.payFlowList.size(); i++) {
			queryDialog.selectedBill.payFlowList.get(i).paymentId = 0L;
			queryDialog.selectedBill.payFlowList.get(i).paymentCode = "CAS";
			queryDialog.selectedBill.payFlowList.get(i).paymentName = "现金";
		}
		queryDialog.showRefundDialog(queryDialog.selectedBill);
	}
}
