/*
 * Callback for showing a text message in a given context.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;

public interface MessageShower {
    void show2(Context context, String str);
}
