/*
 * Accepts a member pick from the payment confirmation only when the item's taxCode is "0", then
 * applies it, shows its details and closes the dialog; any other code leaves the dialog open with
 * a warning toast.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.model.OrderItem;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class MemberSelectCallback implements PaymentConfirmCallback {
    final PosMainActivity activity;
    private final PaymentDialog callback;

    MemberSelectCallback(PosMainActivity posMainActivity, PaymentDialog paymentDialog) {
        this.activity = posMainActivity;
        this.callback = paymentDialog;
    }

    @Override
    public final void onPayment(DialogInterface dialog, OrderItem item) {
        // The literal comes first, so a null taxCode takes the warning path instead of throwing.
        if ("0".equals(item.taxCode)) {
            this.activity.applyMember(item);
            // Numbers are shown as their String.valueOf text; for example, sortNo 5 gives "5" and
            // discountRate 0.9 gives "0.9".
            this.activity.showMemberInfo(item.itemName, item.discount.name, new StringBuilder(String.valueOf(item.sortNo)).toString(), new StringBuilder(String.valueOf(item.discount.discountRate)).toString());
            dialog.dismiss();
            if (this.callback != null) {
                this.callback.refreshAll();
                return;
            }
            return;
        }
        ToastUtil.showMessage(this.activity, this.activity.getString(R.string.member_warning), 3);
    }
}
