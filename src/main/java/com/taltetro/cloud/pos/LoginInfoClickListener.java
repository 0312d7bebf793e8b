/*
 * Dialog button listener that shows a login-check progress dialog and posts message 28, which
 * ResultHandler answers by calling LoginFragment.runDoLogin for the host.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

final class LoginInfoClickListener implements
		DialogInterface.OnClickListener {
	final ResultHandler handler;
	
	LoginInfoClickListener(ResultHandler resultHandler) {
	    handler = resultHandler;
	}

	   @Override
	   public void onClick(DialogInterface arg0, int arg1) {
		   ProgressUtil.show(handler.host.getActivity(),
			    handler.host.getString(R.string.CheckLoginInfo));
		   handler.sendEmptyMessage(28);
	   }
}
