/*
 * Dialog click handler that writes data to block 8 of reader.mifareClassic, but only when
 * reader.isVerfyCard accepts cardNo. It toasts success, or failure on an IOException. When
 * verification fails, nothing is written and no toast is shown.
 */
package com.taltetro.cloud.mifare;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.IOException;

final class EraseCardListener implements DialogInterface.OnClickListener {
    private final byte[] data;
    private final String cardNo;

    EraseCardListener(JieBaoReader reader, String cardNo, byte[] data) {
        this.reader = reader;
        this.cardNo = cardNo;
        this.data = data;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if(reader.isVerfyCard(cardNo)){
            try {
                reader.mifareClassic.writeBlock(8, data);
                Toast.makeText(reader.mContext, "抹卡成功", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(reader.mContext, "抹卡失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    final JieBaoReader reader;
}
