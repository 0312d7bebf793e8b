/*
 * Dialog button handler that opens a ChangePasswordDialog for the stored member id, passing the
 * value card dialog and 0.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class MemberInfoClickListener implements DialogInterface.OnClickListener {
    final ValueCardPayDialog dialog;
    private final long memberId;

    MemberInfoClickListener(ValueCardPayDialog valueCardPayDialog, long id) {
        this.dialog = valueCardPayDialog;
        this.memberId = id;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        new ChangePasswordDialog(this.dialog.context, this.memberId, this.dialog, 0).show();
    }
}
