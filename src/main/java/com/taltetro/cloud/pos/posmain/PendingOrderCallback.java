/*
 * Loads a held bill back into the sale screen once it has been fetched. It records the table and
 * bill numbers, fills the sale rows from the fetched flows, marks them as fetched, rebuilds the
 * sale items and totals, and keeps a copy in the static savedItems. The first item's quantity sets
 * the sale way, and the fetch is logged as an operation.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;
import java.util.Iterator;

final class PendingOrderCallback implements PrintResultListener {
    final PosMainActivity activity;

    PendingOrderCallback(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void onPrint(String tableNo, String billNo, ArrayList flows) {
        this.activity.refreshPendingCount();
        this.activity.tableNo = tableNo;
        // The "isfetch" preference is set to 0 with commit, which writes it synchronously before
        // the rest of the method runs.
        SharedPreferences.Editor edit = this.activity.getSharedPreferences("isfetch", Context.MODE_PRIVATE).edit();
        edit.putInt("isfetch", 0);
        edit.commit();
        this.activity.saleItems.clear();
        PosDatabase.querySaleFlowsUnsettled(this.activity.saleFlowRows);
        this.activity.saleFlowRows.clear();
        this.activity.billNo = billNo;
        this.activity.formatBillNo();
        Iterator it = flows.iterator();
        while (it.hasNext()) {
            SaleFlow saleFlow = (SaleFlow) it.next();
            this.activity.saleFlowRows.add(saleFlow);
            // Counts flows per itemId; for example, flows for items A, A and B leave A at 2 and B
            // at 1 in combinedCounts.
            if (this.activity.combinedCounts.containsKey(saleFlow.itemId)) {
                int intValue = this.activity.combinedCounts.get(saleFlow.itemId).intValue();
                this.activity.combinedCounts.put(saleFlow.itemId, Integer.valueOf(intValue + 1));
            } else {
                this.activity.combinedCounts.put(saleFlow.itemId, Integer.valueOf(1));
            }
        }
        it = this.activity.saleFlowRows.iterator();
        while (it.hasNext()) {
            ((SaleFlow) it.next()).isFetch = true;
        }
        this.activity.loadFetchedItems(this.activity.saleFlowRows);
        this.activity.cardNo = tableNo;
        // A table number of exactly 13 digits gives the pending bill an empty cardNo; any other
        // value gets the prefix, so "12" becomes "牌号:12".
        if (tableNo.length() == 13 && CommonUtils.isDigits(tableNo)) {
            this.activity.pendingBill.cardNo = "";
        } else {
            this.activity.pendingBill.cardNo = "牌号:" + tableNo;
        }
        this.activity.refreshSaleItems();
        this.activity.recountCategories();
        this.activity.fetchFlows.clear();
        this.activity.fetchFlows.addAll(this.activity.saleItems);
        PosMainActivity.savedItems.clear();
        // savedItems is static, so this list of copy() results is shared by every instance and is
        // not tied to this activity's own lists.
        PosMainActivity.savedItems = new ArrayList(this.activity.saleItems.size());
        Iterator it2 = this.activity.saleItems.iterator();
        while (it2.hasNext()) {
            PosMainActivity.savedItems.add(((SaleFlow) it2.next()).copy());
        }
        this.activity.enabled.booleanValue();
        this.activity.recountCategories();
        this.activity.saleFlowAdapter.notifyDataSetChanged();
        this.activity.refreshTotal();
        // The first item alone decides the bill type: qty -1.0 gives RETURN, while 0.0 or more
        // gives SALE.
        if (this.activity.saleItems.get(0).qty < 0.0d) {
            this.activity.saleBill.saleWay = SaleWay.RETURN;
        } else {
            this.activity.saleBill.saleWay = SaleWay.SALE;
        }
        this.activity.refreshBillType();
        this.activity.refreshView();
        this.activity.tvPending.setText(this.activity.getString(R.string.posmain_morefunc_pending));
        LogUtil.saveOperationLog("挂单", "", billNo, 0.0d, 0.0d, this.activity.saleBill.operatorCode, "取挂单", "");
    }
}
