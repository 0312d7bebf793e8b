/*
 * Tracks the bound IMSCService. On connect, the binder becomes a proxy in owner.mscService; on
 * disconnect, the field is set back to null, so users must check it first.
 */
package com.taltetro.cloud.pos;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.koolcloud.ipos.appstore.service.aidl.IMSCService;

final class ServiceConnectionListener implements ServiceConnection {

    final LoginFragment owner;

    ServiceConnectionListener(LoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Stub.asInterface turns the raw binder into the typed service interface.
        owner.mscService = IMSCService.Stub.asInterface(iBinder);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Android calls this when the service's process is lost. The binding remains, and
        // onServiceConnected can run again.
        owner.mscService = null;
    }
}
