/*
 * Starts one scanner thread per click, ignores clicks while the previous thread is still alive,
 * and clears the dialog's cancelled flag before each start.
 */
package com.taltetro.cloud.pos.alipay;

import android.view.View;

final class ScanClickListener
	implements android.view.View.OnClickListener
{
	final PayDialog dialog;
	private Thread scanThread;

	ScanClickListener(PayDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
    public final void onClick(View view)
	{
		if (this.scanThread != null && this.scanThread.isAlive())
		{
			return;
		}
		this.dialog.cancelled = false;
		this.scanThread = new Thread(new ScannerRunnable(this));
		this.scanThread.start();
	}
}
