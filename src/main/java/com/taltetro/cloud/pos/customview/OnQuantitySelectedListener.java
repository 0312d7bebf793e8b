/*
 * Callback that receives an integer quantity once one is selected.
 */
package com.taltetro.cloud.pos.customview;

public interface OnQuantitySelectedListener {
    public void onQuantitySelected(int i);
}
