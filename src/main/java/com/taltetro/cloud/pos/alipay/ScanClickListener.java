package com.taltetro.cloud.pos.alipay;

import android.view.View;

final class ScanClickListener
	implements android.view.View.OnClickListener
{
	final PayDialog dialog;

	ScanClickListener(PayDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
    public final void onClick(View view)
	{
		this.dialog.cancelled = false;
		new Thread(new ScannerRunnable(this)).start();
	}
}
