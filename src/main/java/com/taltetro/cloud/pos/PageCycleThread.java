/*
 * Background loop that pages the second-screen carousel. It sleeps pictureShowTime milliseconds,
 * posts the page index through pageHandler, and wraps to 0 after the last photo, until the
 * presentation's running flag is cleared.
 */
package com.taltetro.cloud.pos;

import android.os.Message;
import android.os.SystemClock;

final class PageCycleThread extends Thread {
    private final SecondPresentation presentation;

    PageCycleThread(SecondPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public final void run() {
        while (true) {
            int i = 0;
            while (true) {
                if (!presentation.running) {// 终止轮询
                    return;
                }
                SystemClock.sleep(presentation.pictureShowTime);
                Message message = Message.obtain();
                message.arg1 = i;
                presentation.pageHandler.sendMessage(message);
                // With three photos it posts 0, 1 and 2, then starts again at 0.
                if (i >= presentation.photoViews.size() - 1) {
                    break;
                }
                i++;
            }
        }
    }
}
