/*
 * On confirmation, verifies the card with the configured or factory key, resets key block 3 of the
 * sector to twelve F's, then overwrites the data block with 16 zero bytes. Each step runs only if
 * the one before it succeeded, so a failed key write leaves the data block untouched. A failed
 * verification shows the wrong-password toast.
 */
package com.taltetro.cloud.mifare;

import android.content.DialogInterface;
import android.widget.Toast;

import com.taltetro.cloud.pos.serial.HexUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.nio.ByteBuffer;

final class RecycleCardListener implements DialogInterface.OnClickListener {

    RecycleCardListener(KoolCardReader reader) {
        this.reader = reader;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (!reader.verifyCard()){
            ToastUtil.showToast(reader.mContext, reader.mContext.getString(R.string.pwdWrong), 0);
        }else {
            byte[] code = null;
            try {
                code = HexUtil.hexToBytesPadded("FFFFFFFFFFFF");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (!reader.write(reader.iSectorId, 3 , code)) {
                Toast.makeText(reader.mContext, reader.mContext.getString(R.string.recylefail), Toast.LENGTH_SHORT).show();
            }else{
                // The empty byte array puts nothing, so the 16-byte buffer stays all zero.
                byte target[] = "".getBytes();
                ByteBuffer byteBuffer = ByteBuffer.allocate(16);
                byteBuffer.put(target);
                boolean isSuc = reader.write(reader.iSectorId, reader.iBlockId, byteBuffer.array());
                if (isSuc) {
                    Toast.makeText(reader.mContext, reader.mContext.getString(R.string.recylesuccess), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(reader.mContext, reader.mContext.getString(R.string.recylefail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    final KoolCardReader reader;
}
