/*
 * Click handler for category buttons: the clicked view's tag carries the category id, which is
 * parsed and used to fill the product list.
 */
package com.taltetro.cloud.pos.posmain;

import android.util.Log;
import android.view.View;

import com.taltetro.cloud.pos.util.ToastUtil;

//商品分类选择事件(商品列表)
class CategoryClickListener implements View.OnClickListener {

    final PosMainActivity activity;

    CategoryClickListener(PosMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        try {
            activity.hideKeyboard();
            long cid = Long.parseLong(v.getTag().toString());
            Log.v("DEBUG", "Category:" + String.valueOf(cid));
            // Id 0 is ignored; a missing or non-numeric tag throws, and its message is shown as a
            // toast.
            if (cid != 0) {
                activity.showItemsByCategory(cid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(activity, e.getMessage(), 3);
        }
    }
}
