/*
 * On a tap in the more-functions list, this resets the pending label to the
 * posmain_morefunc_pending string, hides the keyboard and passes the tapped position and view to
 * PosMainActivity.addSearchItem.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.AdapterView;

import com.taltetro.cloud.rpos.R;

final class MoreFuncItemClickListener implements AdapterView.OnItemClickListener {
	final PosMainActivity activity;

	MoreFuncItemClickListener(final PosMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		activity.tvPending.setText(activity.getString(R.string.posmain_morefunc_pending));
		activity.hideKeyboard();
		PosMainActivity.addSearchItem(activity, position, view);
	}
}
