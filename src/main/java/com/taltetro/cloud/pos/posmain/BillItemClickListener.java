package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.AdapterView;

final class BillItemClickListener implements AdapterView.OnItemClickListener {
    final PosTransactionQueryDialog queryDialog;

    BillItemClickListener(PosTransactionQueryDialog posTransactionQueryDialog) {
        super();
        this.queryDialog = posTransactionQueryDialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long id) {
        // pos must be a valid index into bills. The same index is then kept as selectedIndex.
        String billNo = queryDialog.bills.get(pos).billNo;
        queryDialog.queryBill(billNo);
        queryDialog.selectedIndex = pos;
    }
}
