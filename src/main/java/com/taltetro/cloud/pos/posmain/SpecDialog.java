/*
 * Shows a grid of specifications for one item, sized to the caller's width and height. It keeps
 * what a selection needs: spec id, base price, sale item, flow item, list position, anchor view
 * and promotion tag. SpecItemClickListener reads this state when a cell is tapped.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.taltetro.cloud.pos.model.ItemRecord;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.RecordInfo;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

public final class SpecDialog extends Dialog {
	ArrayList items = new ArrayList();
	PosMainActivity activity;
	private int width, height;
	private GridView gridView;
	private SpecAdapter specAdapter;
	long specId;
	double basePrice;
	View anchorView;
	ItemRecord saleItem;
	RecordInfo flowItem;
	int position;
	String tag;
	/**
	 * SpecItemClickListener compares the sale item's modeType with this code to decide whether to
	 * add a free line.
	 */
	int promotionOffer = DiscountType.valueOf("PromotionsToofer").getCode();

	public SpecDialog(PosMainActivity a, int w, int h, RecordInfo stem, ItemRecord itm, long sId, double bPrice, int pos, View v, String tg) {
		super(a);

		activity = a;
		width = w;
		height = h;
		specId = sId;
		basePrice = bPrice;
		anchorView = v;
		saleItem = itm;
		flowItem = stem;
		position = pos;
		tag = tg;
	}

	protected final void onCreate(Bundle arg) {
		super.onCreate(arg);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.posmain_spec_dialog);
		setCanceledOnTouchOutside(true);

		LinearLayout specHolder = (LinearLayout)this.findViewById(R.id.ll_dialog_spec);
		ViewGroup.LayoutParams layoutParams = specHolder.getLayoutParams();
		// Layout params are in pixels, so width and height must be pixel sizes.
		layoutParams.width = width;
		layoutParams.height = height;
		specHolder.setLayoutParams(layoutParams);

		try {
			// A failed query is only printed, and the grid shows whatever rows were added,
			// possibly none.
			PosDatabase.queryItemSpecs(items, specId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		gridView = (GridView)findViewById(R.id.gridViewSpecItemDisplay);
		gridView.setFocusable(false);
		specAdapter = new SpecAdapter(activity, items);
		gridView.setAdapter(specAdapter);
		gridView.setOnItemClickListener(new SpecItemClickListener(this));
	}

}
