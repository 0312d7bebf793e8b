/*
 * Loads a device SDK implementation class at runtime and keeps it as a process-wide singleton.
 * Both init paths first try to load the implementation from an installed package's code through a
 * DexClassLoader. If that fails they fall back to a fixed APK path, and they throw
 * RuntimeException if both attempts fail. init(Context) uses the caller's context, while
 * getInstance finds the application context by reflection when no instance exists yet. All
 * creation runs under mInstLock, so the implementation is loaded at most once.
 */
package com.quarovel.device;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SDK {
    
    private static final String SDK_IMPL_CLASS = "com.quarovel.device.SdkImpl";
    private static final String TAG = "PosinSDK";
    private static final String POSIN_INST_PKG = "com.quarovel.device";
    
    private static final String POSIN_EXT_PKG = "/system/etc/posin/posindevice.apk";
    
    private static SDK mInstance = null;
    private static Object mInstLock = new Object();
    
    public static void init(Context ctx) {
    	synchronized (mInstLock) {
	    	if (mInstance == null) {
	    		Log.d(TAG, "init()");
	    		String appDir = ctx.getApplicationInfo().dataDir;
	    		try {
	    	    	// CONTEXT_INCLUDE_CODE makes the package's code loadable, and
	    	    	// CONTEXT_IGNORE_SECURITY lifts the security restrictions on creating this
	    	    	// context. A missing package throws here and sends control to the fallback
	    	    	// path.
	    	    	Context defCtx = ctx.createPackageContext(POSIN_INST_PKG,
	    	    			Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
	    	    	ApplicationInfo info = defCtx.getApplicationInfo();
	    	    	// Optimized dex goes into the app's data directory. SDK's own loader is the
	    	    	// parent, so the loaded class shares this SDK type and the cast below
	    	    	// succeeds.
	    	    	DexClassLoader cl = new DexClassLoader(
	    	    			info.sourceDir, appDir, null, SDK.class.getClassLoader());
	
	    	    	mInstance = (SDK)cl.loadClass(SDK_IMPL_CLASS).newInstance();
		    	} catch (Exception e) {
					// using extra pkg path to load device pkg
					try {
						DexClassLoader cl = new DexClassLoader(
								POSIN_EXT_PKG, appDir, null,
								SDK.class.getClassLoader());
						mInstance = (SDK)cl.loadClass(SDK_IMPL_CLASS).newInstance();
					} catch (Exception ex) {
						e.printStackTrace();
						ex.printStackTrace();
						// Both causes have already been printed above; the caller sees only the
						// package name in this message.
						throw new RuntimeException("failed to load " + POSIN_INST_PKG);
					}
		    	}
	    	}
    	}
    }
    
    /**
     * Locks both the class and mInstLock. The inner lock is the one shared with init(Context), so
     * the two init paths cannot both create an instance.
     */
    public static synchronized SDK getInstance() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    	synchronized (mInstLock) {
	    	if (mInstance == null) {
	    		init();
	    	}
	    	return mInstance;
    	}
    }

    private static void init() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    	if (mInstance == null) {
    		Log.d(TAG, "init()");
    		
    		// ActivityThread.currentApplication is reached by reflection because it is not public
    		// API. Its reflection exceptions propagate to the caller of getInstance.
    		Class<?> activityThread = Class.forName("android.app.ActivityThread");
    		Method currentApplication = activityThread.getMethod("currentApplication");
    		Application app = (Application) currentApplication.invoke(null, null);
    		Context ctx = app.getApplicationContext();

    		String appDir = ctx.getApplicationInfo().dataDir;
    		try {
    	    	Context defCtx = ctx.createPackageContext(POSIN_INST_PKG,
    	    			Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
    	    	ApplicationInfo info = defCtx.getApplicationInfo();
    	    	DexClassLoader cl = new DexClassLoader(
    	    			info.sourceDir, appDir, null, SDK.class.getClassLoader());

    	    	mInstance = (SDK)cl.loadClass(SDK_IMPL_CLASS).newInstance();
	    	} catch (Exception e) {
				// using extra pkg path to load device pkg
				try {
					DexClassLoader cl = new DexClassLoader(
							POSIN_EXT_PKG, appDir, null,
							SDK.class.getClassLoader());
					mInstance = (SDK)cl.loadClass(SDK_IMPL_CLASS).newInstance();
				} catch (Exception ex) {
					e.printStackTrace();
					ex.printStackTrace();
					throw new RuntimeException("failed to load " + POSIN_INST_PKG);
				}
	    	}
    	}
    }
    
    /**
     * 注释描述: 创建工厂实例
     * 传递参数: @param className
     * 传递参数: @return  
     */
    public abstract Object newInstance(String className);
    
    /**
     * 注释描述: 关机
     */
    public abstract void powerOff();
    
    /**
     * 注释描述: 获取版本
     */
    public abstract String getVersion();
    
    /**
     * 注释描述: 获取属性
     */
    public abstract String getProperty(String key);
}
