/*
 * Once permission is granted, calls confirmDelete again with the grant flag forced to true,
 * reusing the view captured when the delete was first tried.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class DeleteBillGrantedAction implements GrantListener {
    DeleteBillGrantedAction(FetchBillDialog fetchBillDialog, View view) {
        owner = fetchBillDialog;
        this.view = view;
    }

    @Override
    public void onGranted() {
        FetchBillDialog.confirmDelete(owner, true, view);
    }

    final FetchBillDialog owner;
    private final View view;
}
