package com.taltetro.cloud.pos.posmain;

/**
 * Receives the action key of the function picked in the popup.
 */
public interface MoreFuncSelectListener {
    void onFuncSelected(String func);
}
