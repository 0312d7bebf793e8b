/*
 * Callback interface that hands a discovered NFC tag to its implementer.
 */
package com.taltetro.cloud.pos.posmain;

import android.nfc.Tag;

public interface NfcTagListener {

    void onTagDiscovered(Tag tag);
}
