/*
 * Shows the sale lines of a bill being returned, one SaleFlow per row with name, code, quantity,
 * price, discount rate and amount. The last entry in the list becomes a total row that keeps only
 * a label and its amount. Rows are recycled through ReturnBillViewHolder, so each branch of
 * getView resets every field and style the other branch changes. A row that was last drawn as the
 * total therefore shows correctly when it is reused as an item row, and the reverse also holds.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.rpos.R;

import java.util.List;

public final class ReturnBillAdapter extends BaseAdapter {
    private Context context;
    private List items;
    /**
     * Holds the layout's default discount text size, read whenever a row is inflated. Item rows
     * restore this size after a total row has enlarged the view.
     */
    private float itemDiscountTextSize;

    public ReturnBillAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        // A null list gives zero rows.
        return items == null ? 0 : items.size();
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
    public final View getView(int i, View view, ViewGroup viewgroup) {
        ReturnBillViewHolder returnbillviewholder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_returnbybill_flow, null);
            returnbillviewholder = new ReturnBillViewHolder(this);
            returnbillviewholder.nameText = (TextView) view.findViewById(R.id.tvName);
            returnbillviewholder.codeText = (TextView) view.findViewById(R.id.tvCode);
            returnbillviewholder.noText = (TextView) view.findViewById(R.id.tvNo);
            returnbillviewholder.priceText = (TextView) view.findViewById(R.id.tvPrice);
            returnbillviewholder.discountText = (TextView) view.findViewById(R.id.tvDiscount);
            // This is read before any size is changed, so it captures the layout's own value.
            itemDiscountTextSize = returnbillviewholder.discountText.getTextSize();
            returnbillviewholder.amountText = (TextView) view.findViewById(R.id.tvAmount);
            view.setTag(returnbillviewholder);
        } else {
            returnbillviewholder = (ReturnBillViewHolder) view.getTag();
        }
        SaleFlow saleflow = (SaleFlow) items.get(i);
        returnbillviewholder.nameText.setText(saleflow.itemName);
        returnbillviewholder.codeText.setVisibility(View.VISIBLE);
        returnbillviewholder.codeText.setText(saleflow.itemCode);
        // The rate is price over original price as a whole percent, truncated: price 8.5 on 10
        // gives 85. A zero original price counts as 100 instead of dividing by zero.
        int discount = saleflow.originalPrice == 0.0D ? 100 : (int) (saleflow.price * 100.0D / saleflow.originalPrice);
        // The amount is set for every row, including the total row, whose own amount is the total
        // shown.
        returnbillviewholder.amountText.setText(new StringBuilder(String.valueOf(saleflow.amount)).toString());
        // the last row holds the total
        if (i == -1 + items.size()) {
            // Item fields are blanked here because the view may have been an item row before. The
            // code field stays visible but is empty.
            returnbillviewholder.codeText.setText("");
            returnbillviewholder.nameText.setVisibility(View.GONE);
            returnbillviewholder.priceText.setText("");
            returnbillviewholder.discountText.setText("");
            returnbillviewholder.noText.setText("");
            // The label takes the place of the discount column. The label and the amount get the
            // larger grid text size, and the amount turns red.
            returnbillviewholder.discountText.setText("\u603B\u8BA1:");
            returnbillviewholder.discountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.POSMAIN_GRID_SMALL_NAME_TEXTSIZE));
            returnbillviewholder.amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.POSMAIN_GRID_SMALL_NAME_TEXTSIZE));
            returnbillviewholder.amountText.setTextColor(context.getResources().getColor(R.color.myred));
        } else {
            // Undoes each change the total branch makes: it shows the name again, restores the
            // discount size from itemDiscountTextSize, and resets the amount's size and colour.
            returnbillviewholder.nameText.setVisibility(View.VISIBLE);
            returnbillviewholder.priceText.setText(new StringBuilder(String.valueOf(saleflow.price)).toString());
            returnbillviewholder.discountText.setText(new StringBuilder(String.valueOf(discount)).toString());
            returnbillviewholder.noText.setText(new StringBuilder(String.valueOf(saleflow.qty)).toString());
            returnbillviewholder.discountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemDiscountTextSize);
            returnbillviewholder.amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.POSMAIN_DIALOG_TEXT_SIZE));
            returnbillviewholder.amountText.setTextColor(context.getResources().getColor(R.color.textg));
        }
        return view;
    }
}
