/*
 * Dialog button listener that asks the host's mscService to open the app detail for
 * host.appUpdate; a RemoteException is only printed.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;
import android.os.RemoteException;

final class UpdateClickListener implements DialogInterface.OnClickListener {
	final ResultHandler handler;
	
	UpdateClickListener(ResultHandler resultHandler) {
	    handler = resultHandler;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	    try {
	          handler.host.mscService.openAppDetail(handler.host.appUpdate);
	    } catch (RemoteException e) {
	          e.printStackTrace();
	    }
	}
}
