/*
 * Holds an Android context, an HTTP client slot and two 20000 timeout values. The constructor
 * stores only the context and leaves the client null.
 */
package com.pax.commonlib.comm;

import android.content.Context;

import org.apache.http.client.HttpClient;

public class CommHttp {

    private HttpClient client = null;
    private int connectTimeout = 20000;
    private int readTimeout = 20000;
    private Context context;

    /**
     * 
     * 构造函数
     * 
     * @param context
     */
    public CommHttp(Context context) {
        this.context = context;
    }

}
