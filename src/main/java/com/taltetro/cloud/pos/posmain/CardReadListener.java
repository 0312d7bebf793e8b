/*
 * Handles an NFC tag tapped during value card payment. It connects to the card, verifies it with
 * the dialog's password and reads the card number. It then either puts that number in the member
 * field and starts a member search, or shows a warning toast when no number was read.
 */
package com.taltetro.cloud.pos.posmain;

import android.nfc.Tag;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

final class CardReadListener implements NfcTagListener {
    final ValueCardPayDialog dialog;

    CardReadListener(ValueCardPayDialog valueCardPayDialog) {
        this.dialog = valueCardPayDialog;
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        this.dialog.nfcTag = tag;
        String passWord = ValueCardPayDialog.getRfPassword(this.dialog);
        if (this.dialog.jieBaoReader.connectedCard(tag)) {
            boolean isLogin = this.dialog.jieBaoReader.isVerfyCard(passWord);
            // When verification fails, this two-byte placeholder stays in place. It is neither
            // null nor empty, so the trimmed-text check below decides the outcome.
            byte[] cardNumber = new byte[2];
            if (isLogin) {
                cardNumber = this.dialog.jieBaoReader.readCardNumber();
            }
            if (cardNumber == null || cardNumber.length == 0) {
                Toast.makeText(this.dialog.context, "卡号为空,请选择新增会员", Toast.LENGTH_SHORT).show();
                return;
            }
            String str = new String(cardNumber, 0, cardNumber.length).trim();
            Log.i("cardreader", "--------------str=" + str + "------");
            this.dialog.memberInput.setText(str);
            if (TextUtils.isEmpty(str)) {
                Toast.makeText(this.dialog.context, "卡号为空,请选择新增会员", Toast.LENGTH_SHORT).show();
            } else {
                this.dialog.searchMember();
            }
        }
    }
}
