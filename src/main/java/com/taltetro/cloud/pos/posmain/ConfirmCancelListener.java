/*
 * Confirm dialog handler used by AliPayClickListener2. It dismisses the dialog, then closes the
 * payment dialog with true.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class ConfirmCancelListener implements DialogInterface.OnClickListener
{

    ConfirmCancelListener(AliPayClickListener2 aliPayClickListener2)
    {
        listener = aliPayClickListener2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        PaymentDialog.finishAndClose(listener.paymentDialog, true);
    }

    final AliPayClickListener2 listener;
}
