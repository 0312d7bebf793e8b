package com.taltetro.cloud.mifare;

import cn.koolcloud.jni.ContactlessEvent;
import cn.koolcloud.jni.ContactlessInterface;

/**
 * Forwards each event that pollEvent returns without error. A failed poll simply tries again; the
 * loop ends when KoolCardReader.close() stops the thread.
 */
final class PollThread extends Thread {


    final KoolCardReader reader;

    PollThread(KoolCardReader reader) {
        super();
        this.reader = reader;
    }

    public final void run() {
        do {

            ContactlessEvent event = new ContactlessEvent();
            int nEventRet = ContactlessInterface.pollEvent(-1, event);
            if (nEventRet >= 0) {
                reader.NotifyEvent(event);
                continue;
            }

        } while (true); // 继续获取事件
    }
}
