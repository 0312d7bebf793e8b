/*
 * Drives an external barcode scan app through Android intents and broadcasts. scanOpen registers a
 * receiver for result, cancel and parameter callbacks; scanStart launches the scan activity picked
 * by a system property; scanStop broadcasts a cancel, and scanClose stops and unregisters.
 * Parameters come from the scan app's ParamService: after a fixed sleep its "PREFS" shared
 * preferences are read through a package context and cached in bParam, and setBarcodeParam merges
 * changes into that cache and sends the whole map back. The open/started flags, the listener and
 * startCompleted are shared between the public calls and the receiver, so the expected order is
 * getInstance, scanOpen, optional setup calls, scanStart, then scanStop or scanClose.
 */
package com.pax.api.scanner.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.util.Log;

import com.pax.api.scanner.BarcodeParam;
import com.pax.api.scanner.ScanResult;
import com.pax.api.scanner.ScannerListener;

import java.util.HashMap;
import java.util.Map;

public class ScannerManagerD800 {
    private static final String TAG = "PAX_ScannerManager";
    /**
     * Activity actions; getPackageName strips the last dotted segment of whichever one is chosen
     * to find the scan app package, e.g. "a.b.CaptureActivity" gives "a.b".
     */
    private final static String BARCODE_CCD_ACTION = "com.google.zxing.client.android.CaptureActivity";
    private final static String BARCODE_LASER_ACTION = "com.pax.moto.scanner.CaptureActivity";
    /**
     * Callback broadcasts must carry this action to reach barcodeRec.
     */
    private final static String BARCODE_RECEIVER = "com.pax.barcode.receiver";
    private BroadcastReceiver barcodeRec = null;
    /**
     * True from scanOpen until scanClose; scanStart, setBarcodeParam and setBatchScanMode refuse
     * to act while it is false.
     */
    private boolean isScanerOpened = false;
    private boolean isScannerStarted = false;
    /**
     * Last decoded result: cleared by scanOpen and replaced on each resultCallback broadcast.
     */
    ScanResult scanResult = null;
    private Context ctx = null;
    /**
     * Context of the scan app package, used only to read its "PREFS" preferences; it keeps its old
     * value if createPackageContext fails.
     */
    private Context appAtx = null;
    /**
     * -1 is the reset value sent as MaxScanBatchItems whenever setBatchScanMode has not been
     * called since the last open, stop or close.
     */
    private int scanBatchItems = -1;
    /**
     * Cached parameter map shared by getBarcodeParam, checkParam, setBarcodeParam and
     * setReceivedParam.
     */
    private BarcodeParam bParam = null;
    ScannerListener callback = null;
    /**
     * False from scanStart until a cancelCallback broadcast delivers its own value; while false,
     * scanStop sleeps one second before cancelling.
     */
    boolean startCompleted = false;

    private static ScannerManagerD800 instance = null;
    /**
     * Keys checked by checkZxingScannerType: when the moto sensor is absent, at least one must map
     * to true.
     */
    private static final String[] keys = {"preferences_decode_PDF417", "preferences_decode_1D_industrial",
            "preferences_decode_Data_Matrix", "preferences_decode_Aztec",
            "preferences_decode_1D_product", "preferences_decode_QR"};

    /**
     * Every call rebinds the context, which closes an open session when the context differs, and
     * reassigns bParam from getBarcodeParam, which can block 300 ms or 1 s when the cache is
     * empty.
     */
    public static ScannerManagerD800 getInstance(Context context) {
        Log.d(TAG, "getInstance " + context);
        if (instance == null) {
            instance = new ScannerManagerD800();
        }
        instance.setCtx(context);
        instance.bParam = instance.getBarcodeParam();
        return instance;
    }

    public boolean scanOpen() {
        scanResult = null;
        if (isScanerOpened) {
            return false;
        }
        this.scanBatchItems = -1;
        isScanerOpened = true;

        // Dispatches on the "method" extra; the work is posted to the main looper, so the listener
        // calls and state changes it makes run on the main thread.
        barcodeRec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "receive intent = >>>" + intent);
                String method = intent.getStringExtra("method");
                if (ctx != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if ("cancelCallback".equals(method)) {
                                Bundle bundle = intent.getExtras();
                                // A cancel also clears the listener, so results arriving
                                // afterwards are stored but not passed on until the next
                                // scanStart.
                                startCompleted = bundle.getBoolean("startCompleted");
                                if (callback != null) {
                                    callback.onCancel();
                                    callback = null;
                                }
                            } else if ("resultCallback".equals(method)) {
                                // The listener stays set after a result, so several results within
                                // one start each reach onRead.
                                ScanResult sr = getScanResult(intent);
                                scanResult = sr;
                                if (callback != null) {
                                    callback.onRead(sr);
                                }
                            } else if ("setParamCallback".equals(method)) {
                                // Updates a single cached key with a boolean value.
                                setReceivedParam(intent);
                            }
                        }
                    });
                }
            }
        };
        registerBarcodeReceiver(barcodeRec);
        return true;
    }

    /**
     * Stops first if a scan is running; if ctx or the receiver is null the open flag is still
     * cleared but nothing is unregistered, and unregister exceptions are printed rather than
     * thrown.
     */
    public void scanClose() {
        Log.d(TAG, "scanClose");
        if (isScannerStarted) {
            scanStop();
        }
        scanBatchItems = -1;
        if (isScanerOpened) {
            isScanerOpened = false;
            if (ctx == null || barcodeRec == null) {
                return;
            }
            try {
                ctx.unregisterReceiver(barcodeRec);
            } catch (Exception e) {
                e.printStackTrace();
            }
            barcodeRec = null;
        }
    }

    public boolean scanStart(ScannerListener callback) {
        Log.d(TAG, "isScanerOpened = " + isScanerOpened + " isScannerStarted = " + isScannerStarted);
        // A second start before scanStop returns false, as does a start before scanOpen.
        if (isScanerOpened && !isScannerStarted) {

            startCompleted = false;
            isScannerStarted = true;
            this.callback = callback;
            Intent intent = new Intent();
            String strAction = getBarcodeAction();
            intent.putExtra("MaxScanBatchItems", scanBatchItems);
            intent.setAction(strAction);
            // FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called from a
            // context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ctx.startActivity(intent);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Resets the batch limit even when nothing is running; when the start is unconfirmed it blocks
     * the calling thread one second before broadcasting the cancel.
     */
    public void scanStop() {
        scanBatchItems = -1;
        if (isScannerStarted) {
            if (!startCompleted) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Intent stopIntent = new Intent("com.pax.barcode.Action");
            stopIntent.putExtra("action", "cancel");
            ctx.sendBroadcast(stopIntent);
            isScannerStarted = false;
        }
    }

    /**
     * Empty cache: asks ParamService for "getParam", sleeps 300 ms (1000 ms on the first run
     * recorded in "SCANNER" prefs), then takes every entry of the scan app's PREFS; the returned
     * object then shares its map with the cache. Otherwise it returns a copy of the cached map.
     */
    public BarcodeParam getBarcodeParam() {
        BarcodeParam barcodeParam = new BarcodeParam();
        if (this.bParam == null || this.bParam.paramMap == null || this.bParam.paramMap.size() <= 0) {
            instance.createScanAppCtx();
            String strAction = getPackageName() + ".ParamService.ACTION";
            Intent serviceIntent = new Intent(strAction);
            serviceIntent.putExtra("action", "getParam");
            ctx.startService(serviceIntent);
            int waitTime = 300;
            if (firstRun()) {
                waitTime = 1000;
            }
            Log.d(TAG, "waitTime = " + waitTime);
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If the package context is null, the result keeps whatever paramMap a new
            // BarcodeParam holds.
            if (appAtx != null) {
                SharedPreferences prefs = appAtx.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
                Log.d(TAG, "prefs = " + prefs);
                if (prefs != null) {
                    Map<String, Object> map = (Map<String, Object>) prefs.getAll();
                    Log.d(TAG, "map = " + map.size());
                    // Logs each entry only; the map is taken whole below, whatever the value
                    // types.
                    for (String key : map.keySet()) {
                        Object objectValue = map.get(key);
                        if (objectValue instanceof Boolean) {
                            Log.d(TAG, "Boolean: " + key + " value:" + ((Boolean) objectValue).booleanValue());
                        } else if (objectValue instanceof String) {
                            Log.d(TAG, "String: " + key + " value:" + ((String) objectValue).toString());
                        } else if (objectValue instanceof Integer) {
                            Log.d(TAG, "Integer: " + key + " value:" + ((Integer) objectValue).intValue());
                        }
                    }
                    barcodeParam.paramMap = map;
                }
            }
            // The cache is replaced even when the map came back empty, so the next call fetches
            // again.
            this.bParam = barcodeParam;
        } else {
            // A copy, so a caller's edits reach the cache only through setBarcodeParam.
            barcodeParam.paramMap = new HashMap<>();
            barcodeParam.paramMap.putAll(this.bParam.paramMap);
        }
        return barcodeParam;
    }

    public boolean setBarcodeParam(BarcodeParam barcodeParam) {
        if (!isScanerOpened) {
            return false;
        }
        // checkParam merges accepted values into the cache; on false the cache is unchanged.
        if (!checkParam(this.bParam, barcodeParam)) {
            Log.d(TAG, "checkParam Error");
            return false;
        }
        String strAction = getPackageName() + ".ParamService.ACTION";
        Intent serviceIntent = new Intent(strAction);
        serviceIntent.putExtra("action", "setParam");
        // The whole cached map is sent, not only the changed keys; values other than Boolean,
        // String or Integer are skipped.
        Map<String, Object> map = this.bParam.paramMap;
        if (map != null) {
            for (String key : map.keySet()) {
                Object objectValue = map.get(key);
                if (objectValue instanceof Boolean) {
                    serviceIntent.putExtra(key, (Boolean) objectValue);
                } else if (objectValue instanceof String) {
                    serviceIntent.putExtra(key, (String) objectValue);
                } else if (objectValue instanceof Integer) {
                    serviceIntent.putExtra(key, (Integer) objectValue);
                }
            }
            ctx.startService(serviceIntent);
            return true;
        }
        return false;
    }

    public boolean setBatchScanMode(int batchItemSize) {
        // Zero or more is accepted only while open; negative sizes return false and leave the
        // limit as it was.
        if (isScanerOpened && batchItemSize >= 0) {
            this.scanBatchItems = batchItemSize;
            return true;
        }
        return false;
    }

    public void setCtx(Context ctx) {
        if (this.ctx != null) {
            // Closing on a context change unregisters the receiver from the context it was
            // registered on before ctx is replaced.
            if (this.ctx != ctx && isScanerOpened) {
                scanClose();
            }
        }
        this.ctx = ctx;
    }

    private void registerBarcodeReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BARCODE_RECEIVER);

        ctx.registerReceiver(receiver, filter);
    }

    /**
     * Starts both fields at "", then overwrites them with the extras for the detected sensor,
     * which yields null when an extra is absent.
     */
    final ScanResult getScanResult(final Intent intent) {
        ScanResult scanResult = new ScanResult();
        scanResult.setContent("");
        scanResult.setFormat("");
        if (isMotoSensorExist()) {
            scanResult.setFormat(intent.getStringExtra("symbology"));
            scanResult.setContent(intent.getStringExtra("rawdata"));
        } else {
            scanResult.setFormat(intent.getStringExtra("format"));
            scanResult.setContent(intent.getStringExtra("content"));
        }

        return scanResult;
    }

    /**
     * Stores the "key" extra with its "value" extra as a boolean, defaulting to false.
     */
    final void setReceivedParam(final Intent intent) {
        if (this.bParam != null) {
            Log.d(TAG, "setReceivedParam:" + intent.getStringExtra("key")
                    + "value = " + intent.getBooleanExtra("value", false));
            this.bParam.paramMap.put(intent.getStringExtra("key"), intent.getBooleanExtra("value", false));
        }
    }

    /**
     * Edits a copy and writes it back only on success. Keys must already exist in the cache, be
     * non-null in both maps and have the same runtime class; other keys are ignored. For example,
     * an old Boolean against a new String returns false with nothing applied. A null new map
     * returns true with no change.
     */
    private boolean checkParam(BarcodeParam oldParam, BarcodeParam param) {
        if (oldParam == null || param == null) {
            return false;
        }

        Map<String, Object> oldMap = oldParam.paramMap;
        Map<String, Object> map = new HashMap<>();
        map.putAll(oldMap);
        Map<String, Object> param_map = param.paramMap;
        if (param_map == null) {
            oldMap.putAll(map);
            return true;
        }
        if (!isMotoSensorExist()) {
            if (!checkZxingScannerType(param_map)) {
                return false;
            }
        }
        for (String key : param_map.keySet()) {
            Object oldValue = map.get(key);
            Object newValue = param_map.get(key);
            if (oldValue != null && newValue != null) {
                if (!oldValue.getClass().getName().equals(newValue.getClass().getName())) {
                    return false;
                }
                if ((oldValue instanceof Boolean && newValue instanceof Boolean)) {
                    Log.d(TAG, key + " Boolean");
                    map.put(key, newValue);
                } else if ((oldValue instanceof String && newValue instanceof String)) {
                    Log.d(TAG, key + " String");
                    map.put(key, newValue);
                } else if ((oldValue instanceof Integer && newValue instanceof Integer)) {
                    Log.d(TAG, key + " Integer");
                    map.put(key, newValue);
                }
            }
        }

        oldMap.putAll(map);
        return true;
    }

    /**
     * Returns true at the first key mapped to TRUE; a non-Boolean value under these keys makes the
     * cast throw ClassCastException.
     */
    private boolean checkZxingScannerType(Map<String, Object> param_map) {
        Boolean value;
        boolean haveTypeSelected = false;
        for (int i = 0; i < keys.length; i++) {
            value = (Boolean) param_map.get(keys[i]);
            if (value != null && value.booleanValue()) {
                haveTypeSelected = true;
                return haveTypeSelected;
            }
        }
        Log.w(TAG, "checkZxingScannerType error");
        return haveTypeSelected;
    }

    /**
     * Sensor choice, and with it the activity action, package and result extra names, depends on
     * this property matching the literal exactly.
     */
    private boolean isMotoSensorExist() {
        String subSensorId = SystemProperties.get("pax.ctrl.subSensorId");
        return subSensorId.equals("0x51");
    }

    private String getBarcodeAction() {
        return isMotoSensorExist() ? BARCODE_LASER_ACTION : BARCODE_CCD_ACTION;
    }

    /**
     * True only once per app data: the flag is flipped and committed synchronously before
     * returning.
     */
    private boolean firstRun() {
        SharedPreferences prefs = ctx.getSharedPreferences("SCANNER", Context.MODE_PRIVATE);
        boolean first_run = prefs.getBoolean("FirstRun", true);
        if (first_run) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("FirstRun", false);
            editor.commit();
        }
        return first_run;
    }

    private String getPackageName() {
        String strAction = getBarcodeAction();
        return strAction.substring(0, strAction.lastIndexOf("."));
    }

    private void createScanAppCtx() {
        String pkgName = getPackageName();
        try {
            // CONTEXT_IGNORE_SECURITY lets this context load another package regardless of its
            // security checks; a missing package is printed and leaves appAtx unchanged.
            appAtx = ctx.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


}
