/*
 * On timer expiry, flags the owning ScanSession as cancelled, then calls Scanner.scanCancel.
 */
package pax.util;

import java.util.TimerTask;

final class CancelTask extends TimerTask {
	final ScanSession owner;

	CancelTask(ScanSession session) {
		owner = session;
	}

	@Override
	public final void run() {
		owner.cancelled = true;
		Scanner.scanCancel();
	}
}
