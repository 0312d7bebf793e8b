/*
 * Grid adapter for the product tiles on the main sale screen. Each tile shows the product name, a
 * formatted price and, when the activity's itemQty map has the product code, a quantity badge. The
 * activity's static labelStyle chooses between tall tiles with an image loaded by ImageLoader and
 * half-height tiles without one. Tiles are recycled through a holder kept in the view tag.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.Product;
import com.taltetro.cloud.rpos.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public final class FoodPicAdapter extends BaseAdapter {
	private PosMainActivity activity = null;
	private ArrayList items = null;
	private int rowHeight;
	private ImageLoader imageLoader;

	public FoodPicAdapter(PosMainActivity context, ArrayList list) {
		this.activity  = context;
		this.items = list;
		// The row height is read once from resources. Image tiles use it in full and text-only
		// tiles use half of it.
		this.rowHeight = (int) context.getResources().getDimension(R.dimen.POSMAIN_GRID_SMALL_ROWHEIGHT);
		
        imageLoader = ImageLoader.getInstance();
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int arg0) {
		return this.items.get(arg0);
	}

	@Override
	public final long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        PosMainActivity activity = this.activity;
		Product e = (Product) this.items.get(position);

        FoodItemViewHolder viewHolder;
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			viewHolder = new FoodItemViewHolder(this);
			convertView = inflater.inflate(R.layout.adapter_food_pic_item, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.contentView = convertView.findViewById(R.id.ll_content);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvItemName);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.tvUnitPrice);
			viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.displayMode = PosMainActivity.labelStyle;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FoodItemViewHolder) convertView.getTag();
		}
		
		// A labelStyle of 0 is the image mode, and any other value hides the image.
		if (PosMainActivity.labelStyle == 0 ) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,rowHeight));
			
			// The application object supplies the server URL that is put in front of relative
			// image paths stored in the category field.
			ApplicationExt app = (ApplicationExt) this.activity.getApplicationContext();
			// Absolute image URLs are loaded as-is, relative ones are prefixed with the server address
			if (e.category.contains("http")) {
				imageLoader.displayImage(e.category, viewHolder.imageView);
			}else{
				imageLoader.displayImage(app.serverUrl+e.category, viewHolder.imageView);
			}
		} else {
			viewHolder.imageView.setVisibility(View.GONE);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,rowHeight/2));
		}
		viewHolder.nameView.setText(e.name);
		
		// The price gets grouping and two decimals, then the currency symbol in front. For
		// example, 1234.5 becomes the symbol followed by "1,234.50".
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("#,##0.00");
		String price = df.format(e.salePrice);
		price = activity.getString(R.string.CurrencySymbol) + price;
		viewHolder.priceView.setText(price);
		
		// The badge is hidden and cleared first, so a recycled tile does not keep another
		// product's count.
		viewHolder.countView.setVisibility(View.GONE);
		viewHolder.countView.setText("");
		Map<String, Integer> itemQty = this.activity.itemQty;
		if (itemQty != null) {
			if (itemQty.containsKey(e.code)) {
				Integer iqty = itemQty.get(e.code);
				viewHolder.countView.setVisibility(View.VISIBLE);
				viewHolder.countView.setText(iqty + "");
			}
			// Alternate the background every row of four items
			if((position/4)%2 == 1 ){
				viewHolder.contentView.setBackgroundResource(R.drawable.round_corner_food_item_2);
			}else{
				viewHolder.contentView.setBackgroundResource(R.drawable.round_corner_food_item_1);
			}
		}

		return convertView;
	}
}
