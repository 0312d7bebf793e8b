/*
 * Handles the reject button for a mobile order. Once past the click guard, it shows a two-button
 * confirmation dialog titled from a string resource, and only confirming reaches
 * RejectOrderConfirmListener, which rejects the order.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class RejectOrderClickListener implements View.OnClickListener {
    RejectOrderClickListener(final FetchBillDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (!ClickGuard.isFastClick()) {
            String title = owner.context.getResources().getString(R.string.mobileOrderReject);
            RejectOrderConfirmListener rejectOrderListener = new RejectOrderConfirmListener(this);
            ToastUtil.showDialog(owner.context, title, 2, rejectOrderListener, "确定", null, "取消");
        }
    }

    final FetchBillDialog owner;
}
