/*
 * Starts bill deletion from a button click: once past the click guard, it checks the delete-bill
 * right and passes the result, with the clicked view, to FetchBillDialog.confirmDelete.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CommonUtils;

final class DeleteBillClickListener implements View.OnClickListener {
    DeleteBillClickListener(final FetchBillDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (!ClickGuard.isFastClick()) {
            FetchBillDialog.confirmDelete(owner, CommonUtils.checkGrant(owner.app.screenWidth, PosRight.DeleteBill.getCode()), view);
        }
    }

    final FetchBillDialog owner;
}
