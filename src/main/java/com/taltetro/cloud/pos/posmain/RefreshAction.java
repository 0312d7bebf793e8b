/*
 * When the permission check succeeds, starts the dialog's refund flow by calling refund with true.
 */
package com.taltetro.cloud.pos.posmain;

// 授权
final class RefreshAction implements GrantListener {
    final PosTransactionQueryDialog queryDialog;

    RefreshAction(PosTransactionQueryDialog view) {
        super();
        this.queryDialog = view;
    }

    @Override
    public final void onGranted() {
        queryDialog.refund(true);// 权限认证成功
    }
}
