/*
 * Handles the accept button for a mobile order. Once ClickGuard lets the click through, it opens a
 * two-button confirmation dialog titled from a string resource. Only the confirm button, through
 * AcceptOrderConfirmListener, goes on to accept the order.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class AcceptOrderClickListener implements View.OnClickListener {
    AcceptOrderClickListener(final FetchBillDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (!ClickGuard.isFastClick()) {
            String title = owner.context.getResources().getString(R.string.mobileOrderAccept);
            AcceptOrderConfirmListener acceptOrderListener = new AcceptOrderConfirmListener(this);
            ToastUtil.showDialog(owner.context, title, 2, acceptOrderListener, "确定", null, "取消");
        }
    }

    final FetchBillDialog owner;
}
