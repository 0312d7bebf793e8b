/*
 * Reads a member card number from a discovered NFC tag and searches for it. The tag is kept on the
 * dialog, and the card must connect and pass verification with the dialog's reader password before
 * anything is read. An empty number shows a toast, and any other number fills the search field and
 * starts a search.
 */
package com.taltetro.cloud.pos.posmain;

import android.nfc.Tag;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

final class NfcTagReadListener implements NfcTagListener {
    final PosMainMemberDialog dialog;
    
    NfcTagReadListener(PosMainMemberDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onTagDiscovered(Tag tag) {
        this.dialog.nfcTag = tag;
        String rfrwPass = this.dialog.getRfrwPass();
        if (this.dialog.jieBaoReader.connectedCard(tag)
                && (this.dialog.jieBaoReader
                        .isVerfyCard(rfrwPass))) {
            byte[] nfcAddress = this.dialog.jieBaoReader
                    .readCardNumber();
            if (nfcAddress == null || nfcAddress.length == 0) {
                Toast.makeText(this.dialog.context,
                		"卡号为空,请选择新增会员", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // The bytes are decoded with the platform default charset and then trimmed. The field
            // is set before the emptiness check, so a number made only of spaces clears it.
            String str = new String(nfcAddress, 0, nfcAddress.length)
                    .trim();
            Log.i("NfcCard", "--------------str=" + str + "------");
            this.dialog.searchEdit.setText(str);

            if (TextUtils.isEmpty(str)) {
                Toast.makeText(this.dialog.context,
                		"卡号为空,请选择新增会员", Toast.LENGTH_SHORT)
                        .show();
            } else {
                this.dialog
                        .searchMember();
            }
        }
    }
}
