/*
 * Handles a pick from the more-functions popup: it dismisses and closes the menu, then runs the
 * chosen function tag; if no popup is open, the pick is ignored.
 */
package com.taltetro.cloud.pos.posmain;

final class InputCallback implements MoreFuncSelectListener {
    final PosMainActivity activity;

    InputCallback(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void onFuncSelected(String funcTag) {
        if (this.activity.popupMenu != null) {
            this.activity.popupMenu.dismiss();
            this.activity.closeMoreMenu();
            this.activity.handleFunctionKey(funcTag);
        }
    }
}
