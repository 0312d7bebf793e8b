/*
 * Handles the kitchen print button for the selected bill, choosing between two notices and the
 * owner's menu from the printer type, the bill-number prefix and the card number.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class KitchenPrintClickListener implements View.OnClickListener {
    KitchenPrintClickListener(final FetchBillDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "1")) == 0) {
            ToastUtil.show(owner.context, owner.context.getResources().getString(R.string.onprint), 1);
        } else {
            // Both lists are indexed by the adapter's selected position, so a row must be
            // selected.
            String billNo = (String) owner.billNos.get(owner.billTitleAdapter.selectedPosition);
            String cardNo = (String) owner.cardNos.get(owner.billTitleAdapter.selectedPosition);
            if (!billNo.startsWith("MB")) {
                ToastUtil.show(owner.context, owner.context.getResources().getString(R.string.orderprinted), 0);
            } else {
                // Example: an 11-character or empty card number, with table_warn unset or "Y",
                // opens the menu; a 5-character one does nothing.
                if ((cardNo.length() > 10 || cardNo.equals("")) && "Y".equals(PosDatabase.getSysParm("table_warn", "Y")))
                    owner.showMenu();
            }
        }
    }

    final FetchBillDialog owner;
}
