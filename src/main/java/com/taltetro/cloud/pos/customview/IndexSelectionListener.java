/*
 * Callback that receives the position of a selected index entry.
 */
package com.taltetro.cloud.pos.customview;

public interface IndexSelectionListener {
    void onSelected(int position);
}
