/*
 * Confirms adding the current sale to a table that already holds items. On OK it looks up the bill
 * on that table, sets tableNum and calls updateSaleFlowsBill; the rest runs only when that call
 * returns true. The bill is reloaded and saleMode becomes FASTFOOD. Acting as a client sends it to
 * the local server as ADD; acting as a server queues it for every connected client and under
 * "BillInfo", with "AddOrDelete" set to "Add". It then splits the sale flows, resets the sale
 * state, shows success, and clears the items or prints kitchen bill 0. Any exception is only
 * printed.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.server.ConnectServerHandler;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.rpos.R;

final class SuspendBillClickListener implements DialogInterface.OnClickListener {

    final TableNumberCallback owner;

    /**
     * Holds the table number text that TableNumberCallback passes in.
     */
    private final String billNo;

    SuspendBillClickListener(TableNumberCallback tableNumberCallback, String billNo) {
        this.owner = tableNumberCallback;
        this.billNo = billNo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            String oldBillNo = PosDatabase.queryBillNoByTable(billNo);
            owner.activity.saleBill.tableNum = billNo;
            if (PosDatabase.updateSaleFlowsBill(oldBillNo,
                    owner.activity.saleBill.tableNum,
                    System.currentTimeMillis() + "")) {
                BillInfo cbi = new BillInfo();
                // The freshly built BillInfo is replaced at once by the one read from the
                // database.
                cbi = PosDatabase.queryBill(oldBillNo);
                owner.activity.saleMode = OrderType.FASTFOOD;
                if (owner.activity.localClient != null && (PosDatabase.getSysParm("AsClient", "0")).equals("1")) {
                    ((PosMainActivity) owner.activity.context).localClient.sendOrder(cbi, EditMode.ADD);
                }
                if ((PosDatabase.getSysParm("AsServer", "0")).equals("1")) {
                    for (int i = 0; i < ConnectServerHandler.connectedClientList.size(); i++) {
                        // Each connected client gets an entry pointing at the same bill object.
                        PosMainActivity.serverBills.put(ConnectServerHandler.connectedClientList.get(i), cbi);
                    }

                    PosMainActivity.serverBills.put("BillInfo", cbi);

                    PosMainActivity.serverMessages.put("AddOrDelete", "Add");
                }
                owner.activity.cardNo = "";

                // 调整流水账
                Log.i(PosMainActivity.TAG, "-------------------第一次下单情况-----------");
                PosMainActivity.logBillFlows(owner.activity.pendingBill, owner.activity.fetchFlows, owner.activity.returnItems,
                        owner.activity.billItemsBackup);
                Log.i(PosMainActivity.TAG, "----------------------------------------");
                owner.activity.splitSaleFlows();
                PosMainActivity.logBillFlows(owner.activity.pendingBill, owner.activity.fetchFlows, owner.activity.returnItems,
                        owner.activity.billItemsBackup);
                Log.i(PosMainActivity.TAG, "-------------------第一次下单情况-----------");

                Log.d(PosMainActivity.TAG, "markBillSuspended");
                // cardNo is cleared before the reset, and pendingBill.cardNo is set only after it.
                owner.activity.resetSaleState();

                owner.activity.tvPending.setText(owner.activity.getString(R.string.posmain_morefunc_getpending));
                Toast.makeText(owner.activity.context,
                        owner.activity.getString(R.string.SuspendedBillSuccessed),
                        Toast.LENGTH_SHORT).show();

                // Built from the table number, so table 7 gives "牌号:7".
                owner.activity.pendingBill.cardNo = "牌号:" + billNo;
                // The printer type defaults to "1" here, so a missing setting leads to
                // printKitchenBill(0); clearSaleItems runs only when the type is not 1 and
                // IsPrintKBill is not "Y".
                int type = CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "1"));
                if (!(type == 1) && !PosDatabase.getSysParm("IsPrintKBill",
                        "N").equals("Y")) {
                    owner.activity.clearSaleItems();
                } else {
                    owner.activity.printKitchenBill(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
