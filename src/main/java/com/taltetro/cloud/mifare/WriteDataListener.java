package com.taltetro.cloud.mifare;

import android.content.DialogInterface;
import android.widget.Toast;

import com.taltetro.cloud.pos.serial.HexUtil;

import java.nio.ByteBuffer;

/**
 * Writes the area number's platform-charset bytes into a zero-filled 16-byte block, so "A12"
 * becomes 'A','1','2' plus 13 zero bytes. More than 16 bytes are refused as a failed write.
 */
final class WriteDataListener implements DialogInterface.OnClickListener {
    private final String data;

    WriteDataListener(KoolCardReader reader, String areano) {
        this.reader = reader;
        this.data = areano;
    }

    public final void onClick(DialogInterface dialog, int which) {
        byte target[] = HexUtil.hexToBytesPadded(data);
        byte ss[] = data.getBytes();
        ByteBuffer byteBuffer = ByteBuffer.allocate(16);
        if (ss.length > 16 || !reader.write(reader.iSectorId, reader.iBlockId, byteBuffer.put(ss).array())) {
            Toast.makeText(reader.mContext, "写数据失败！", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(reader.mContext, "写数据成功！", Toast.LENGTH_SHORT).show();
        }
    }

    final KoolCardReader reader;
}
