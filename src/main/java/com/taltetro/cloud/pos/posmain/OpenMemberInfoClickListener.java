/*
 * Opens the change-password dialog for the member shown in the member dialog, which needs
 * memberInfo to be non-null.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class OpenMemberInfoClickListener implements DialogInterface.OnClickListener {
    final PosMainMemberDialog dialog;
    
    OpenMemberInfoClickListener(PosMainMemberDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	new ChangePasswordDialog(this.dialog.context, this.dialog.memberInfo.id, this.dialog)
		.show();
    }
}
