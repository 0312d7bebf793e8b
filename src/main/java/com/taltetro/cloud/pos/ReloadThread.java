/*
 * Worker thread that runs owner.checkPlatformUpdate with the activity's package name, off the UI
 * thread.
 */
package com.taltetro.cloud.pos;

final class ReloadThread extends Thread {

    final LoginFragment owner;

    ReloadThread(LoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void run() {
        // No Runnable was passed to this Thread, so super.run() does nothing.
        super.run();
        owner.checkPlatformUpdate(owner.getActivity().getPackageName());
    }
}
