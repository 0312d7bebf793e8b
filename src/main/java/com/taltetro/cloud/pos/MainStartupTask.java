/*
 * Wraps MainActivity.runStartupTask in a Runnable so it can be posted or scheduled like any other
 * task.
 */
package com.taltetro.cloud.pos;

final class MainStartupTask implements Runnable {
    final MainActivity activity;
    MainStartupTask(MainActivity activity_) {
        activity = activity_;
    }
    @Override
    public void run() {
        activity.runStartupTask();
    }
}
