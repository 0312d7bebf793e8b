/*
 * Adds nothing to PayResultListener; implementers supply only its onResult.
 */
package com.taltetro.cloud.pos.alipay;

public interface PayListener extends PayResultListener
{
}
