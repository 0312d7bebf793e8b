/*
 * Posted from AddSaleDialog.onCreate, it puts the cursor on the sale-price field when the product
 * already has a name, otherwise on the name field.
 */
package com.taltetro.cloud.pos.posmain.a;

final class FocusRunnable
    implements Runnable
{
     final AddSaleDialog dialog;

    FocusRunnable(AddSaleDialog addsaledialog)
    {
        dialog = addsaledialog;
    }

    @Override
    public final void run()
    {
        if (dialog.item.hasItemName) {
        	dialog.outPriceEdit.requestFocus();
        }else{
        	dialog.nameEdit.requestFocus();
        }
    }
}
