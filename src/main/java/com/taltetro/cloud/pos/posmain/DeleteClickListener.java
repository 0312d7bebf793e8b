/*
 * Confirmation button handler that removes the sale item at the stored index from the activity and
 * refreshes the sale list and total.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class DeleteClickListener implements DialogInterface.OnClickListener {
    final SaleFoodDetailDialog dialog;
    private final int index;

    DeleteClickListener(SaleFoodDetailDialog saleFoodDetailDialog, int i) {
        this.dialog = saleFoodDetailDialog;
        this.index = i;
    }

    @Override
    public void onClick(DialogInterface dialog1, int i) {
        this.dialog.dismiss();
        this.dialog.activity.removeSaleItem(this.index);
        // After the removal, the list, the adapter and the total are refreshed in turn so the
        // screen matches the shortened sale.
        this.dialog.activity.refreshSaleItems();
        this.dialog.activity.saleFlowAdapter.notifyDataSetChanged();
        this.dialog.activity.updateTotal();
    }
}
