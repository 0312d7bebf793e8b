/*
 * Callback that receives the salesman SalesmanHandler builds from the query response.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.model.NamedCode;

public interface OnSalesmanSelectedListener {
	void onSalesmanSelected(NamedCode c);
}
