/*
 * Handles UI messages for PosMainActivity: toasts chosen by arg1 or read from the message bundle,
 * and a refresh of the pending-bill count. Codes not listed are ignored.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;
import java.util.List;

class PosMessageHandler extends Handler {

    final PosMainActivity activity;

    PosMessageHandler(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 1:
                // Only arg1 values 0 and 3 show a toast; any other value does nothing.
                switch (msg.arg1) {
                    case 0:
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.posmain_Message0018), Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.posmain_Message0017), Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case 3:
                // The text is read from the "toast" key of the message's data bundle.
                String text3 = msg.getData().getString("toast");
                Toast.makeText(activity.getApplicationContext(), text3, Toast.LENGTH_SHORT).show();
                break;
            case 105:
                activity.refreshPendingCount();

                // The "bill" preferences hold a count under "size" and strings under the keys "0"
                // to size-1, which are read into a local list.
                SharedPreferences arrayPreferences = activity.getSharedPreferences("bill", Context.MODE_PRIVATE);
                int arraySize = arrayPreferences.getInt("size", 0);
                List<String> arrays = new ArrayList();
                if (arraySize != 0) {
                    for (int i = 0; i < arraySize; i++) {
                        arrays.add(arrayPreferences.getString(i + "", ""));
                    }
                }
                break;

        }
    }
}
