/*
 * Grant callback for the member dialog: once permission is granted, it switches that dialog into
 * save mode.
 */
package com.taltetro.cloud.pos.posmain;

final class ActionListenerOne implements GrantListener {
    final PosMainMemberDialog dialog;
    
    ActionListenerOne(PosMainMemberDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onGranted() {
        this.dialog.showSaveMode();
    }
}
