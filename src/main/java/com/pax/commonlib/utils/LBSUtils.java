/*
 * Wraps a context and the LocationManager resolved from it at construction; no further behaviour
 * is defined.
 */
package com.pax.commonlib.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * LBS设备获取
 * 
 *
 */
public class LBSUtils
{
    /**
     * context
     */
    private Context context;

    /**
     * LocationManager
     */
    private LocationManager locationManager;

    /**
     * 构造函数
     * 
     * @param context
     */
    public LBSUtils(Context context)
    {
        this.context = context;
        // The service is looked up once here, cast to LocationManager and kept for the lifetime of
        // the object.
        this.locationManager = (LocationManager) this.context
                .getSystemService(context.LOCATION_SERVICE);
    }


}
