/*
 * Wraps a cash drawer. The constructor initialises the SDK with the application context and
 * creates a drawer, leaving it null on any Throwable. openDrawer pulses kick-out pins 2 and 5,
 * each with argument 100.
 */
package com.taltetro.cloud.posindisplay;

import android.content.Context;

import com.quarovel.device.CashDrawer;
import com.quarovel.device.SDK;
import com.taltetro.cloud.pos.ApplicationExt;

/**
 *  钱箱类
 */
public class PosinCashDrawer {
    private Context context;
    private ApplicationExt app;
		private CashDrawer drawer = null;
		
		public PosinCashDrawer(Context context)
		{
			this.context = context;
			// This cast sits outside the try, so an application object that is not an
			// ApplicationExt makes the constructor throw ClassCastException.
			app = (ApplicationExt) this.context.getApplicationContext();
			try{
				if(drawer==null){
					SDK.init(app);
					drawer = CashDrawer.newInstance();
				}
				else{
					drawer = null;
				}
			}catch(Throwable e){
				drawer = null;
			}
		}
		/**
		 * 
		 *打开钱箱
		 */
		public final void openDrawer() {
			// If construction failed, drawer is null, and the resulting NullPointerException is
			// caught and printed, so nothing opens.
			try{
				drawer.kickOutPin2(100);
				drawer.kickOutPin5(100);
			}catch(Throwable e){
				e.printStackTrace();
			}
		}


}
