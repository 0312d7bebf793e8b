/*
 * Uses the discount callback to change the selected bill's table number. The chosen value arrives
 * as a double and is cut to an int, and it is applied only when it differs from the current number
 * and the target table holds no items. The new number goes to the list, the database and, in
 * client mode, to the local client as an UPDATE order.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class TableNumberListener implements DiscountCallback {
    TableNumberListener(final FetchBillDialog owner) {
        this.owner = owner;
    }

    @Override
    public void applyDiscount(int billLx, double tablenumber) {
        String tn = (String) owner.cardNos.get(owner.billTitleAdapter.selectedPosition);
        // -1 means nothing was chosen; for example, 12.0 against a current "12" changes nothing,
        // while 15.0 moves the bill to "15".
        if (tablenumber != -1D && !tn.equals("" + (int) tablenumber)) {
            if (Boolean.valueOf(PosDatabase.hasItemsOnTable("" + (int) tablenumber)).booleanValue()) {
                ToastUtil.show(owner.context, owner.context.getString(R.string.tablenumiexist), 0);
            } else {
                // The list and adapter change before the database write, so if that write throws,
                // only the trace is printed and the shown number stays changed.
                owner.cardNos.set(owner.billTitleAdapter.selectedPosition, (new StringBuilder()).append((int) tablenumber).append("").toString());
                owner.billTitleAdapter.notifyDataSetChanged();
                try {
                    PosDatabase.updateTableNum((String) owner.billNos.get(owner.billTitleAdapter.selectedPosition), (new StringBuilder()).append((int) tablenumber).append("").toString());
                    if (((PosMainActivity) owner.context).localClient != null && PosDatabase.getSysParm("AsClient", "0").equals("1")) {
                        BillInfo bill = new BillInfo();
                        bill = PosDatabase.queryBill((String) owner.billNos.get(owner.billTitleAdapter.selectedPosition));
                        ((PosMainActivity) owner.context).saleMode = bill.billType;
                        ((PosMainActivity) owner.context).localClient.sendOrder(bill, EditMode.UPDATE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    final FetchBillDialog owner;
}
