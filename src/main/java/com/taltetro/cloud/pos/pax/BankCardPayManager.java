/*
 * Singleton that binds to the bank card pay service by action and exposes the bound service
 * object. The constructor starts the bind, PaxServiceConnection fills service when the connection
 * comes up, getService returns it, and unbind releases the connection.
 */
package com.taltetro.cloud.pos.pax;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.pax.api.BaseSystemManager;
import com.pax.api.ComputingManager;
import com.pax.api.FileOperateManager;
import com.pax.api.IccManager;
import com.pax.api.KeyboardManager;
import com.pax.api.MagManager;
import com.pax.api.ModemManager;
import com.pax.api.PedManager;
import com.pax.api.PiccManager;
import com.pax.api.PortManager;
import com.pax.api.PrintManager;

public final class BankCardPayManager {
	public static BankCardPayManager instance = null;
	private static Context appContext;
	com.pax.a.a.a service;
	private boolean bound = false;

	private BankCardPayManager(Context context) {
		appContext = context;
		
		Intent intent = new Intent(
	        "com.pax.bankcardpay.service.BANKCARDPAY_SERVICE");
	    
        appContext.bindService(intent, connection,
                Context.BIND_AUTO_CREATE);
        bound = true;
	}
	
	public static BankCardPayManager getInstance(Context context) {
		// A new instance is built only when none exists or appContext is null; otherwise the
		// passed context is ignored.
		if(instance == null || appContext == null){
			instance = new BankCardPayManager(context);	
			appContext = context;
		}
		return instance;
	}
	
	/**
	 * Returns null until onServiceConnected has run. Before returning it calls finalize on the
	 * eleven PAX manager singletons, printing any Exception or Throwable.
	 */
	public com.pax.a.a.a getService() {
		try {
			BaseSystemManager.getInstance().finalize();
			ComputingManager.getInstance().finalize();
			FileOperateManager.getInstance().finalize();
			IccManager.getInstance().finalize();
			KeyboardManager.getInstance().finalize();
			MagManager.getInstance().finalize();
			ModemManager.getInstance().finalize();
			PedManager.getInstance().finalize();
			PiccManager.getInstance().finalize();
			PortManager.getInstance().finalize();
			PrintManager.getInstance().finalize();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return service;
	}

    /**
     * Field initializers run before the constructor body, so connection is set when the
     * constructor calls bindService.
     */
    private ServiceConnection connection = new PaxServiceConnection(this);
    
    public void unbind() {
    	appContext.unbindService(connection);
    	bound = false;
    }
}
