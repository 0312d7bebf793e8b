/*
 * Caches one bill-detail row's TextViews so BillDetailAdapter can rebind a recycled row without
 * looking its views up again.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.TextView;

final class BillDetailHolder {
	final BillDetailAdapter adapter;
	TextView rowText;//序号，
	TextView codeText;// 货号
	TextView nameText;
	TextView flavorCostText;//口味
	TextView countText;//数量，
	TextView costText;//单价
	TextView saleMoneyText;//售价
	
	BillDetailHolder(BillDetailAdapter adapter) {
		this.adapter = adapter;		
	}
}
