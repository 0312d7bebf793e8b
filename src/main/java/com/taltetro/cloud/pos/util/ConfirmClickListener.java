/*
 * Click handler created by CommonUtils.showGrantMessage. It holds the context, parent right, title
 * resource and listener. On a click from any button it builds a GrantDialog with the resolved
 * title and a fixed third argument of 0, attaches the listener and shows the dialog.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.content.DialogInterface;

import com.taltetro.cloud.pos.posmain.GrantDialog;
import com.taltetro.cloud.pos.posmain.GrantListener;
import com.taltetro.cloud.pos.posmain.PosRight;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final PosRight parent;
	private final int titleResId;
	private final GrantListener listener;

	ConfirmClickListener(final Context context, final PosRight parent,
			final int titleResId, final GrantListener listener) {

		this.context = context;
		this.parent = parent;
		this.titleResId = titleResId;
		this.listener = listener;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final GrantDialog grantDialog = new GrantDialog(this.context,
				this.parent, 0, this.context.getString(this.titleResId));
		grantDialog.listener = this.listener;
		grantDialog.show();
	}
}
