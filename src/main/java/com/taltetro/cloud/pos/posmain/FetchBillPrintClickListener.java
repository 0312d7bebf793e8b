/*
 * Fetches the selected bill with the adapter's order numbers; fast repeat clicks and clicks with
 * no selection, meaning a negative position, do nothing.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

final class FetchBillPrintClickListener implements View.OnClickListener {
    FetchBillPrintClickListener(final FetchBillDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (!ClickGuard.isFastClick() && owner.billTitleAdapter.selectedPosition >= 0)
            FetchBillDialog.fetchBill(owner, owner.billTitleAdapter.selectedPosition, owner.billTitleAdapter.orderNos);
    }

    final FetchBillDialog owner;
}
