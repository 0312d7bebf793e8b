/*
 * Grant callback that hands a granted permission to the member dialog's recharge handling, passing
 * the dialog it holds.
 */
package com.taltetro.cloud.pos.posmain;

final class ActionListenerTwo implements GrantListener {
    final PosMainMemberDialog dialog;
    
    ActionListenerTwo(PosMainMemberDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onGranted() {
        PosMainMemberDialog.onRechargeGranted(this.dialog);
    }
}
