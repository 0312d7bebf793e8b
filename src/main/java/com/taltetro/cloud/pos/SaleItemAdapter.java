/*
 * Feeds the list of sale lines: each position of the given list must hold a SaleFlow, and getView
 * fills a recycled row through a ViewHolder stored as the view's tag.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

/**
* Receipt列表的adapter
* 
*/
public final class SaleItemAdapter extends BaseAdapter {
   private Context context;
   private ArrayList items;

   public SaleItemAdapter(Context context, ArrayList arrayList) {
       this.context = context;
       this.items = arrayList;
   }

   @Override
   public final int getCount() {
       return items.size();
   }

   @Override
   public final Object getItem(int i) {
       return items.get(i);
   }

   @Override
   public final long getItemId(int i) {
       return i;
   }

   @Override
   public final View getView(int i, View view, ViewGroup viewGroup) {
       ViewHolder holder = null;
       // A new row is inflated only when no recycled view is given; the holder caches its child
       // views so later calls skip the lookups.
       if (view == null) {
           holder = new ViewHolder(this, (byte) 0);
           view = LayoutInflater.from(context).inflate(
                   R.layout.view_second_presentation_saleflow_layout,
                   null);
           holder.rowId = (TextView) view
                   .findViewById(R.id.textView_second_presentation_RowId);
           holder.flagImage = (ImageView) view
                   .findViewById(R.id.imageView_second_presentation_flag_disc);
           holder.dishes = (TextView) view
                   .findViewById(R.id.textView_second_presentation_dishs);
           holder.quantity = (TextView) view
                   .findViewById(R.id.textView_second_presentation_quantity);
           holder.price = (TextView) view
                   .findViewById(R.id.textView_second_presentation_price);
           holder.subtotal = (TextView) view
                   .findViewById(R.id.textView_second_presentation_subtotal_price);
           view.setTag(holder);
       }
       holder = (ViewHolder) view.getTag();
       SaleFlow saleFlow = (SaleFlow) items.get(i);

       // Row numbers start at 0, the raw list position.
       holder.rowId.setText(i + "");
       // 显示诶打折图标
       if (saleFlow.discountType.getValue() != 0) {
           holder.flagImage.setVisibility(View.VISIBLE);
       } else {
           holder.flagImage.setVisibility(View.GONE);
       }
       // 如果是套餐，加 套 样式显示
       if (saleFlow.type == 3) {
           holder.dishes.setText("[套]" + saleFlow.itemName);
           holder.price.setVisibility(View.INVISIBLE);
           holder.subtotal.setVisibility(View.INVISIBLE);
       } else {
           holder.dishes.setText(saleFlow.itemName);
           holder.price.setVisibility(View.VISIBLE);
           holder.subtotal.setVisibility(View.VISIBLE);
       }

       holder.quantity.setText(saleFlow.qty + "");
       // Price and subtotal text are set even when hidden, so they are current if the row is
       // reused for a visible line.
       holder.price.setText(saleFlow.price + "");
       holder.subtotal.setTextColor(Color.RED);
       // Example: qty 2, price 12.5 and flavorAddAmount 1.0 give 26.0, shown as "¥26.0" using
       // Java's default double text.
       double subtotalPrice = saleFlow.flavorAddAmount
               + saleFlow.qty * saleFlow.price;
       holder.subtotal.setText("\u00A5".concat(subtotalPrice + ""));

       return view;
   }

}
