/*
 * Dialog button handler that opens AddSaleDialog for the product given at construction, sized from
 * the right-hand layout and wired to mainHandler.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.taltetro.cloud.pos.model.ProductInfo;
import com.taltetro.cloud.pos.posmain.a.AddSaleDialog;
import com.taltetro.cloud.rpos.R;

final class DetailDialogClickListener implements DialogInterface.OnClickListener {

    final PosMainActivity activity;

    DetailDialogClickListener(PosMainActivity activity, ProductInfo productInfo) {
        this.activity = activity;
        data = productInfo;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The value kept in height is the width of layout_right, passed as AddSaleDialog's second
        // argument; the view must be a LinearLayout or the cast throws.
        int height = ((LinearLayout) activity.findViewById(R.id.layout_right)).getWidth();
        new AddSaleDialog(activity, height, data, activity.mainHandler).show();
    }

    private final ProductInfo data;
}
