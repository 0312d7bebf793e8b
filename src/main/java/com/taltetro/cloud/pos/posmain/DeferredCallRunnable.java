/*
 * When run, sends a stored request, code and name to the activity's printer service, but only if
 * that service reports it is connected.
 */
package com.taltetro.cloud.pos.posmain;

final class DeferredCallRunnable implements Runnable {
    final PosMainActivity activity;
    private final InputType request;
    private final String code;
    private final String name;

    DeferredCallRunnable(PosMainActivity activity, InputType kpRequestTakeOut, String code, String name) {
        this.activity = activity;
        this.request = kpRequestTakeOut;
        this.code = code;
        this.name = name;
    }

    @Override
    public final void run() {
        // A disconnected printer is skipped without notice, and a send failure is neither retried
        // nor shown to the user; the exception is only printed.
        try {
            if (this.activity.printerService.isConnected()) {
                this.activity.printerService.send(this.request, this.code, this.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
