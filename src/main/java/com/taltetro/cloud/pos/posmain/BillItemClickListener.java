/*
 * When a row in the bill list is clicked, takes that row's bill number from the dialog's bills
 * list, asks the dialog to query its detail, and records the row as selectedIndex; pos must index
 * into bills.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.AdapterView;

import com.taltetro.cloud.pos.model.BillInfo;

final class BillItemClickListener implements AdapterView.OnItemClickListener {
    final PosTransactionQueryDialog queryDialog;

    BillItemClickListener(PosTransactionQueryDialog posTransactionQueryDialog) {
        super();
        this.queryDialog = posTransactionQueryDialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long id) {
        String billNo = ((BillInfo) queryDialog.bills.get(pos)).billNo;
        queryDialog.queryBillDetail(billNo);
        queryDialog.selectedIndex = pos;
    }
}
