package com.taltetro.cloud.pos.posmain;

/**
 * Callback that receives the position of the member category the user picked.
 */
public interface CategorySelectListener {
    void onSelect(int index);
}
