/*
 * A one-method callback that receives a Bundle, so it can be written as a lambda.
 */
package com.taltetro.cloud.pos;

import android.os.Bundle;

/**
 * Bundle回调接口
 */
public interface BundleCallback {
    void accept(Bundle bundle);
}
