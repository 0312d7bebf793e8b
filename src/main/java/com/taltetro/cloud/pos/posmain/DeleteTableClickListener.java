/*
 * Deletes the selected bill when its dialog button is pressed, first telling other terminals about
 * it. In client mode it sends a DELETE order and, for table bills, a false table status through
 * the local client. In server mode it queues the bill, and for table bills the table number, under
 * each connected client's key, and marks the change as a delete. Only then does owner.deleteBillAt
 * remove the row.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;
import android.view.View;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.server.ConnectServerHandler;
import com.taltetro.cloud.pos.util.LocalServiceClient;
import com.taltetro.cloud.pos.util.ToastUtil;

final class DeleteTableClickListener implements android.content.DialogInterface.OnClickListener {
    DeleteTableClickListener(final FetchBillDialog owner, final View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        BillInfo connectBillbillInfo;
        int i;
        int selectedIndex;
        BillInfo billInfo;
        // Locking on the clicked view stops two presses on the same view from running the sync and
        // the delete at once.
        synchronized (view) {
            try {
                selectedIndex = owner.billTitleAdapter.selectedPosition;
                // Client mode needs both a live local client and AsClient set to "1"; the full
                // bill is reloaded from the database by its number before it is sent.
                if (((PosMainActivity) owner.context).localClient != null && PosDatabase.getSysParm("AsClient", "0").equals("1")) {
                    billInfo = new BillInfo();
                    billInfo.billNo = (String) owner.billNos.get(selectedIndex);
                    connectBillbillInfo = PosDatabase.queryBill(billInfo.billNo);
                    ((PosMainActivity) owner.context).localClient.sendOrder(connectBillbillInfo, EditMode.DELETE);
                    if (connectBillbillInfo.billType == OrderType.TABLE)
                        ((PosMainActivity) owner.context).localClient.sendTableStatus(connectBillbillInfo.tableNum, false);
                }
                if (PosDatabase.getSysParm("AsServer", "0").equals("1")) {
                    billInfo = new BillInfo();
                    billInfo.billNo = (String) owner.billNos.get(selectedIndex);
                    connectBillbillInfo = PosDatabase.queryBill(billInfo.billNo);
                    // Every connected client key gets the same bill; with no clients connected,
                    // only the AddOrDelete message is set.
                    for (i = 0; i < ConnectServerHandler.connectedClientList.size(); i++) {
                        PosMainActivity.serverBills.put((String) ConnectServerHandler.connectedClientList.get(i), connectBillbillInfo);
                        if (connectBillbillInfo.billType == OrderType.TABLE) {
                            LocalServiceClient.sharedCache.put((String) ConnectServerHandler.connectedClientList.get(i), connectBillbillInfo.tableNum);
                        }
                    }
                    PosMainActivity.serverMessages.put("AddOrDelete", "Delete");
                }
                // Runs only if every sync step above finished, because any exception jumps to the
                // catch, which shows the exception text and skips the delete.
                owner.deleteBillAt(selectedIndex);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(owner.getContext(), e.toString(), 3);
            }
        }
    }

    private final View view;
    final FetchBillDialog owner;
}
