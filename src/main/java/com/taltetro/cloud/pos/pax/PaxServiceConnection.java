/*
 * Connection callback for BankCardPayManager that stores what com.pax.a.a.b.a returns for the
 * binder as owner.service.
 */
package com.taltetro.cloud.pos.pax;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PaxServiceConnection implements ServiceConnection {
    final BankCardPayManager owner;
    
    PaxServiceConnection(BankCardPayManager caller) {
        owner = caller;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.service = com.pax.a.a.b.a(service);
    }
    /**
     * A disconnect leaves owner.service holding the last value.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
