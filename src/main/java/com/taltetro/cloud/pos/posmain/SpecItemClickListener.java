/*
 * Handles a tap on a spec cell. The price is the base price plus the spec's price; the dialog
 * closes and the item is added as a sale line, plus a zero-priced line when the promotion matches.
 * The activity then refreshes the row at the dialog's position, and any failure after pricing is
 * printed.
 */
package com.taltetro.cloud.pos.posmain;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.RecordInfo;
import com.taltetro.cloud.pos.model.ShiftSummary;

final class SpecItemClickListener implements AdapterView.OnItemClickListener {
	final SpecDialog dialog;

	SpecItemClickListener(SpecDialog d) {
		dialog = d;
	}

	@SuppressWarnings({ "unused", "rawtypes" })
	public final synchronized void onItemClick(AdapterView adView, View v, int pos, long l) {
		// An empty spec list ignores taps.
		if (dialog.items.size() <= 0) {
			return;
		}

		String price = ((ShiftSummary)dialog.items.get(pos)).price;
		String spec = ((ShiftSummary)dialog.items.get(pos)).tag;

		double specPrice = Double.valueOf(price);
		// For example, base price 10 and spec price "2.5" give 12.5.
		double totalPrice = dialog.basePrice + specPrice;

		try { 
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// query item by specId
			RecordInfo recordInfo = PosDatabase.queryItemById(dialog.specId);
			
			// add the selected spec item
			dialog.activity.addSaleItem(recordInfo, totalPrice, spec, totalPrice);

			// add the promotion's free item
			if (dialog.activity.saleBill.memberInfo.id == 0 || dialog.activity.saleBill.memberInfo.isSaving.equalsIgnoreCase("N")) {
				// Without a saving membership the free line needs a negative tag; with one, the
				// tag must exceed -2. For example, "-1" qualifies in both cases, "0" only with
				// membership and "-2" only without.
				if (!TextUtils.isEmpty(dialog.tag) && dialog.tag != null && Integer.parseInt(dialog.tag) < 0 && dialog.saleItem != null && Integer.parseInt(dialog.saleItem.modeType) == dialog.promotionOffer) {
					dialog.activity.addSaleItem(recordInfo, 0, spec, totalPrice);
				}
			}
			else {
				if (!TextUtils.isEmpty(dialog.tag) && dialog.tag != null && Integer.parseInt(dialog.tag) > -2 && dialog.saleItem != null && Integer.parseInt(dialog.saleItem.modeType) == dialog.promotionOffer) {
					dialog.activity.addSaleItem(recordInfo, 0, spec, totalPrice);
				}
			}

			dialog.activity.updateItemRow(dialog.position, dialog.anchorView, dialog.flowItem, dialog.saleItem);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
