/*
 * Dialog click handler that writes data to block 8 of reader.mifareClassic with no card check and
 * then toasts success. An IOException or IllegalArgumentException from the write is logged and
 * toasted as a failure.
 */
package com.taltetro.cloud.mifare;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.IOException;

final class IssueCardListener implements DialogInterface.OnClickListener {
    private final byte[] data;

    IssueCardListener(JieBaoReader reader, byte[] data) {
        this.reader = reader;
        this.data = data;
    }

    public final void onClick(DialogInterface dialog, int which) {
        try{
            reader.mifareClassic.writeBlock(8, data);
            Toast.makeText(reader.mContext, "发卡成功", Toast.LENGTH_SHORT).show();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(reader.mContext, "发卡失败", Toast.LENGTH_SHORT).show();
        }
    }

    final JieBaoReader reader;
}
