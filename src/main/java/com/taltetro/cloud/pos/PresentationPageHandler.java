/*
 * Runs on the Looper thread that pageHandler was created on. It moves the pager to the page index
 * in arg1 with a smooth scroll and marks only that page's dot as selected.
 */
package com.taltetro.cloud.pos;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.taltetro.cloud.rpos.R;

final class PresentationPageHandler extends Handler {
    private final SecondPresentation presentation;

    PresentationPageHandler(SecondPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public final void handleMessage(Message msg) {
        presentation.photoPager.setCurrentItem(msg.arg1, true);
        for (int i = 0; i < presentation.photoViews.size(); i++) {
            // Relies on dotLayout holding one ImageView per photo at the same index, as
            // loadBannerPhotos adds them in the same loop.
            ImageView view = (ImageView) presentation.dotLayout.getChildAt(i);
            if (i == msg.arg1) {
                view.setImageResource(R.drawable.selecteddot);
            } else {
                view.setImageResource(R.drawable.unselecteddot);
            }
        }
    }
}
