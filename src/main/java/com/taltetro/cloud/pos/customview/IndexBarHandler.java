/*
 * Applies index bar display changes, keyed by msg.what, on the looper of the thread that built the
 * handler.
 */
package com.taltetro.cloud.pos.customview;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Handles preview and visibility messages for the index bar.
 */
final class IndexBarHandler extends Handler {
    final IndexBar indexBar;

    IndexBarHandler(IndexBar indexBar) {
        super();
        this.indexBar = indexBar;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {

            case 1:
                
                // Code 1 passes msg.arg1 to showPreview; codes 2 and 3 hide the preview view and
                // the whole bar, and other codes are ignored.
                indexBar.showPreview(msg.arg1);
                break;
            case 2:
                
                indexBar.previewView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                
                indexBar.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
