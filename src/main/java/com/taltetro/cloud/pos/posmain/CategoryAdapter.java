/*
 * List adapter that shows member categories in the category dialog, one row per category, labelled
 * with its code. It inflates a row layout once per recycled view and caches the label view in a
 * holder, so scrolling reuses rows without repeated lookups. A null list is treated as empty by
 * the count, item and id methods.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.DiscountInfo;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

final class CategoryAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    final MemberCategoryDialog dialog;
    private ArrayList categories = null;
    
    public CategoryAdapter(MemberCategoryDialog memberCategoryDialog, Context context, ArrayList categories) {
    	super();
    	this.dialog = memberCategoryDialog;
        this.categories = categories;
        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public final int getCount() {
        // A null list reports zero rows, so the list view never calls getView for it.
        return this.categories == null ? 0 : this.categories.size();
    }
    
    @Override
    public final Object getItem(int position) {
        return this.categories == null ? null : this.categories.get(position);
    }
    
    @Override
    public final long getItemId(int position) {
        return this.categories == null ? 0 : position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder viewHolder = null;
        // A new row is inflated only when there is no recycled view. Otherwise the holder stored
        // in the view's tag is reused.
        if (convertView == null) {
            Log.d("ViewHolder", "ViewHolder");
            convertView = this.inflater.inflate(R.layout.list_category_item, null);
            viewHolder = new CategoryViewHolder(this);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.listCategoryItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }
        // Entries must be DiscountInfo objects, because the row text is their code field.
        DiscountInfo category = (DiscountInfo) this.categories.get(position);
        viewHolder.nameView.setText(category.code);
        return convertView;
    }
}
