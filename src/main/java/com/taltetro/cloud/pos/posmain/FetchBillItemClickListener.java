/*
 * Selects a bill row when it is tapped: once past the click guard, it stores the position in the
 * adapter, redraws the list so the highlight moves, then loads that bill through
 * FetchBillDialog.selectBill.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.AdapterView;

import com.taltetro.cloud.pos.util.ClickGuard;

final class FetchBillItemClickListener implements AdapterView.OnItemClickListener {
    FetchBillItemClickListener(final FetchBillDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        if (!ClickGuard.isFastClick()) {
            owner.billTitleAdapter.selectedPosition = i;
            owner.billTitleAdapter.notifyDataSetChanged();
            FetchBillDialog.selectBill(owner, i);
        }

    }

    final FetchBillDialog owner;
}
