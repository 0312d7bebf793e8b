/*
 * Main-thread message handler for the member dialog that turns background results and card reader
 * events into UI updates. Every message first dismisses the progress indicator, then the what code
 * chooses the action: show a read code and often search, read a Mifare card, report a saved
 * member, show an error text, or fill in the member details and possibly start a recharge. The
 * count field on the dialog gates some card messages, so a repeated read only triggers one search.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class MemberDialogHandler extends Handler {
    final PosMainMemberDialog dialog;
    
    MemberDialogHandler(PosMainMemberDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void handleMessage(Message message) {
        // The progress indicator is dismissed for every code, including unhandled ones.
        ProgressUtil.dismiss(this.dialog.context);
        switch (message.what) {
            // Codes 1 to 4 only show the read code and do not search.
            case 1:
                PosMainMemberDialog
                        .showSearchCode(this.dialog, message);
                break;
            case 2:
            	PosMainMemberDialog
                        .showSearchCode(this.dialog, message);
                break;
            case 3:
            	PosMainMemberDialog
                        .showSearchCode(this.dialog, message);
                break;
            case 4:
            	PosMainMemberDialog
                        .showSearchCode(this.dialog, message);
                break;
            case 10:
            	String cardSn = (String) message.obj;
                // The code is shown and a search is made only when the obj string is non-empty.
                if (!TextUtils.isEmpty(cardSn)) {
                	PosMainMemberDialog
                            .showSearchCode(this.dialog, message);
                	this.dialog.searchMember();
                }
                break;
            case 111:
                // A null obj shows a toast and returns before any handling or searching.
                if(message.obj == null){
                    ToastUtil.show(this.dialog.context, "暂不支持此卡", 1);
                    return;
                }
                // Both branches show the code and search. The first one also raises count from 0,
                // which later 256 messages check.
                if (this.dialog.count == 0) {
                    PosMainMemberDialog dialog = this.dialog;
                    dialog.count++;
                    PosMainMemberDialog.showSearchCode(dialog, message);
                    dialog.searchMember();
                    break;
                }
                
                PosMainMemberDialog.showSearchCode(this.dialog, message);
                this.dialog.searchMember();
                break;
            case 132:
                // Messages are ignored when there is no Mifare device or when arg1 is 2.
                if ((this.dialog.mifareDevice == null)
                        || (message.arg1 == 2)) {
                    break;
                }

                Bundle data = message.getData();
                int nEventID = data.getInt("nEventID");
                int nEventDataLength = data.getInt("nEventDataLength");
                // Event id 0 with a positive data length is the only case that reads the card. The
                // card must pass verifyCard, or a wrong-password toast is shown.
                if (nEventID == 0 && nEventDataLength > 0) {

                    if (!this.dialog.mifareDevice.verifyCard()) {
                        ToastUtil.show(this.dialog.context, this.dialog.context.getString(R.string.pwdWrong),
                                0);
                        break;
                    }
                    String cardNo = this.dialog.mifareDevice.readMifare();
                    if (!TextUtils.isEmpty(cardNo)) {
                        this.dialog.searchEdit.setText(cardNo);
                        this.dialog.searchMember();
                    }
                }
                break;
            case 256:
                // Only the first such message while count is 0 is handled. Raising count makes
                // later ones do nothing until something resets it.
                if (this.dialog.count == 0) {
                    PosMainMemberDialog dialog = this.dialog;
                    dialog.count++;
                    PosMainMemberDialog
                            .showSearchCode(dialog, message);
                    dialog.searchMember();
                }
                break;
            case 1000:
            	// The member was saved: arg1 carries its MemberId.
            	PosMainMemberDialog.onMemberSaved(this.dialog, message.arg1);
                break;
            case 1001:
                // Codes 1001 and 1002 need a non-null obj, whose text is shown as a toast.
                ToastUtil.show(this.dialog.context, message.obj.toString(),
                        3);
                break;
            case 1002:
                ToastUtil.show(this.dialog.context, message.obj.toString(),
                        3);
                break;
            case 1410211739:
            	this.dialog
                        .fillMemberInfo();
                // After the details are filled in, a recharge starts only if a pending text was
                // stored and both the pay dialog and the member info exist. The pay dialog is then
                // cleared.
                if (!TextUtils.isEmpty(this.dialog.pendingText)) {
                    if ((this.dialog.memberPayDialog != null)
                            && (this.dialog.memberInfo != null)) {
                        this.dialog.memberPayDialog.startRecharge(this.dialog
                                .memberInfo);
                        PosMainMemberDialog.clearRechargeDialog(this.dialog);
                    }
                }
                break;
        }
    }
}
