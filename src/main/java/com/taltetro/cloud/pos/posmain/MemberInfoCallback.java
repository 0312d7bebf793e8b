/*
 * Applies a chosen salesman to the current sale: the id, code and name go into memberInfo, and
 * each sale item takes the id and code and is saved to the database.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.model.NamedCode;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.ToastUtil;

import java.util.Iterator;

final class MemberInfoCallback implements OnSalesmanSelectedListener {
    final PosMainActivity activity;

    MemberInfoCallback(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void onSalesmanSelected(NamedCode salesman) {
        this.activity.memberInfo.id = salesman.id;
        this.activity.memberInfo.code = salesman.code;
        this.activity.memberInfo.name = salesman.name;
        Iterator it = this.activity.saleItems.iterator();
        while (it.hasNext()) {
            SaleFlow item = (SaleFlow) it.next();
            item.salesmanId = salesman.id;
            item.salesmanCode = salesman.code;
            // A failed update shows a toast and the loop goes on, so items saved earlier keep the
            // new salesman while the failing row is changed in memory only.
            try {
                PosDatabase.updateSaleFlow(item);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showMessage(this.activity, e.toString(), 3);
            }
        }
    }
}
