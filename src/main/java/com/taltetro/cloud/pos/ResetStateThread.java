package com.taltetro.cloud.pos;

/**
 * On a worker thread, resets sync time, update time and screen size to 0, then logs in (loginCloud).
 */
final class ResetStateThread extends Thread {

    final LoginFragment owner;

    ResetStateThread(LoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void run() {
        owner.appExt.lastSyncTime = 0;
        owner.appExt.lastUpdateTime = 0;
        owner.appExt.screenWidth = 0;
        owner.appExt.screenHeight = 0;
        owner.loginCloud();
    }
}
