/*
 * Checks the payment flows already recorded on the payment dialog's activity before the dialog is
 * closed. If any flow used the AliPay payment code, it shows a message and stops. Otherwise, if
 * flows exist, it asks for confirmation, and ConfirmCancelListener closes with true. With no
 * flows, it closes straight away with false.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.util.Iterator;

final class AliPayClickListener2 implements android.view.View.OnClickListener
{

    AliPayClickListener2(PaymentDialog i)
    {
        paymentDialog = i;
    }

    @Override
    public final void onClick(View view)
    {
        // Repeated taps in quick succession are dropped, so the close or confirm runs once.
        if(ClickGuard.isFastClick())
            return;
        try
        {
            if(paymentDialog.activity.payFlows.size() > 0)
            {
                Iterator iterator = paymentDialog.activity.payFlows.iterator();
                while(iterator.hasNext())
                {
                    NotNetPayFlow notnetpayflow = (NotNetPayFlow)iterator.next();
                    // The code is matched without regard to case. One match ends the click with a
                    // message.
                    if(notnetpayflow.paymentCode.equalsIgnoreCase(PaymentType.AliPay.getCode()))
                    {
                        ToastUtil.showMessage(paymentDialog.getContext(), paymentDialog.getContext().getString(R.string.pospay_Message1029), 3);
                        return;
                    }
                }
                ToastUtil.showConfirm(paymentDialog.getContext(), R.string.pospay_Message1022, new ConfirmCancelListener(this), false);
                return;
            }
            PaymentDialog.finishAndClose(paymentDialog, false);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            ToastUtil.showMessage(paymentDialog.getContext(), exception.toString(), 3);
        }
    }

    final PaymentDialog paymentDialog;
}
