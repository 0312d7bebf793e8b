/*
 * List adapter for returning items from a sale. Each row shows one SaleFlow line with formatted
 * quantities and prices, plus an editable return-quantity field. createViews caches the row's text
 * views in a SparseArray keyed by view id, and bindData then fills them from the item at the row's
 * position. Rows are reused, so bindReturnInput swaps the return field's text watcher on every
 * bind, and edits always reach the item the row currently shows.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.rpos.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class ItemReturnAdapter extends SparseHolderAdapter {

    private DecimalFormat formatter = new DecimalFormat();

    public ItemReturnAdapter(Context context, ArrayList items)
    {
        super(context, items);
        // The pattern groups thousands and keeps one or two decimals, so 3 shows as 3.0 and 1234.5
        // shows as 1,234.5.
        formatter.applyPattern("#,##0.0#");
    }

    private void bindReturnInput(TextView input, SaleFlow returnItem, int position)
    {
        // The view's tag holds the watcher added on its previous bind. Removing that watcher first
        // stops a recycled row from writing into the item it showed before.
        input.removeTextChangedListener((TextWatcher)input.getTag());
        AmountTextWatcher textWatcher = new AmountTextWatcher(this, returnItem, input, position);
        input.addTextChangedListener(textWatcher);
        // Stores the new watcher so the next bind can find and remove it.
        input.setTag(textWatcher);
    }
    
    @Override
    protected final void bindData(SparseArray cache, int position) {

        // The returnable quantity is qty minus returnQty, so qty 5 with 2 already returned shows
        // 3.0. The original price is shown only when it differs from the current price.
        SaleFlow item = (SaleFlow)getItem(position);

        ((TextView)cache.get(R.id.prbnTvNo)).setText(String.valueOf(1 + position));
        ((TextView)cache.get(R.id.prbnTvItemName)).setText(item.itemName);
        ((TextView)cache.get(R.id.prbnTvItemName)).setGravity(Gravity.CENTER_VERTICAL);
        ((TextView)cache.get(R.id.prbnTvItemNo)).setText(item.itemCode);
        ((TextView)cache.get(R.id.prbnTvItemNo)).setVisibility(View.VISIBLE);
        ((TextView)cache.get(R.id.prbnTvItemQnty)).setText(formatter.format(item.qty));
        ((TextView)cache.get(R.id.prbnTvItemPrice)).setText(formatter.format(item.price));
        ((TextView)cache.get(R.id.prbnTvItemAmount)).setText(formatter.format(item.amount));
        ((TextView)cache.get(R.id.prbnTvItemQntyCan)).setText(formatter.format(item.qty - item.returnQty));
        ((TextView)cache.get(R.id.prbnTvItemOraginalPrice)).setText(formatter.format(item.originalPrice));
        ((TextView)cache.get(R.id.prbnTvItemOraginalPrice)).setVisibility(item.price == item.originalPrice ? View.GONE : View.VISIBLE);

        // The watcher is rebound before the return text is set, so the setText below passes
        // through the watcher for this item, not the one from the row's previous item.
        bindReturnInput((TextView)cache.get(R.id.prbnTvItemQntyReturn), item, position);

        ((TextView)cache.get(R.id.prbnTvItemQntyReturn)).setText(formatter.format(item.currentReturnQty));
    }

    @Override
    protected final void createViews(SparseArray cache, int position, View view) {
    	// Each view is stored under its own id, so bindData can look it up without another
    	// findViewById. The return field is then enabled only if the layout leaves it visible.
    	cache.put(R.id.prbnTvNo, (TextView)view.findViewById(R.id.prbnTvNo));
    	cache.put(R.id.prbnTvItemName, (TextView)view.findViewById(R.id.prbnTvItemName));
    	cache.put(R.id.prbnTvItemNo, (TextView)view.findViewById(R.id.prbnTvItemNo));
    	cache.put(R.id.prbnTvItemQnty, (TextView)view.findViewById(R.id.prbnTvItemQnty));
    	cache.put(R.id.prbnTvItemPrice, (TextView)view.findViewById(R.id.prbnTvItemPrice));
    	cache.put(R.id.prbnTvItemOraginalPrice, (TextView)view.findViewById(R.id.prbnTvItemOraginalPrice));
    	cache.put(R.id.prbnTvItemAmount, (TextView)view.findViewById(R.id.prbnTvItemAmount));
    	cache.put(R.id.prbnTvItemQntyCan, (TextView)view.findViewById(R.id.prbnTvItemQntyCan));
    	cache.put(R.id.prbnTvItemQntyReturn, (TextView)view.findViewById(R.id.prbnTvItemQntyReturn));

        ((TextView)cache.get(R.id.prbnTvItemQntyReturn)).setEnabled(((TextView)cache.get(R.id.prbnTvItemQntyReturn)).getVisibility() == View.VISIBLE);
        // Binding here as well puts a watcher in the return field's tag before bindData replaces
        // it.
        bindReturnInput((TextView)cache.get(R.id.prbnTvItemQntyReturn), (SaleFlow)getItem(position), position);
    }
}
