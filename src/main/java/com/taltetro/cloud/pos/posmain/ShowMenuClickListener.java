/*
 * Opens the owner dialog's menu on every click, with no click guard.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class ShowMenuClickListener implements View.OnClickListener {
    ShowMenuClickListener(final FetchBillDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showMenu();
    }

    final FetchBillDialog owner;
}
