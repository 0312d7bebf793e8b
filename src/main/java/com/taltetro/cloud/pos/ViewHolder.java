/*
 * Caches the six child views of one sale row so SaleItemAdapter can fill a recycled row without
 * looking them up again; the adapter sets the fields after creating the holder.
 */
package com.taltetro.cloud.pos;

import android.widget.ImageView;
import android.widget.TextView;

/**
* 该类适用于使用 listview每个item的重用
* 
*/
final class ViewHolder {
    final SaleItemAdapter adapter;
    TextView rowId;                     // 第几个item
    ImageView flagImage;                // 标记是否打折图片显示
    TextView dishes;                    // 菜品
    TextView quantity;                  // 菜品数量
    TextView price;                     // 单价
    TextView subtotal;                  // 此菜品合计

    private ViewHolder(SaleItemAdapter saleItemAdapter) {
        this.adapter = saleItemAdapter;
    }

    ViewHolder(SaleItemAdapter saleItemAdapter, byte unused) {
        this(saleItemAdapter);
    }

}
