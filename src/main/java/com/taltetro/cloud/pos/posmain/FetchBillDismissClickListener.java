/*
 * Closes the fetch-bill dialog on click, with no click guard or confirmation.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class FetchBillDismissClickListener implements View.OnClickListener {
    FetchBillDismissClickListener(final FetchBillDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
    }

    final FetchBillDialog owner;
}
