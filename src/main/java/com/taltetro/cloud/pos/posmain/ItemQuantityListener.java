/*
 * Applies a quantity typed into NumberInputDialog to the sale line at position. It validates the
 * input, rescales any package children in the database, refreshes the list and customer display,
 * and recomputes the line amount. For a buy-gift promotion line it also recomputes the row that
 * follows. The dialog is dismissed only when all of this completes without an exception.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.taltetro.cloud.pos.model.ItemRecord;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class ItemQuantityListener implements MessageShower {

    final PosMainActivity activity;

    ItemQuantityListener(PosMainActivity activity, int position, ItemRecord item, double baseQty, NumberInputDialog inputDialog) {
        this.activity = activity;
        this.position = position;
        this.item = item;
        this.baseQty = baseQty;
        dialog = inputDialog;
    }

    @Override
    public final void show2(Context context, String input) {
        try {
            // Empty input becomes 0 and is rejected below; the value is rounded to two places
            // before the range check.
            double number = (input.length() == 0) ? 0 : CommonUtils.parseDoubleSafe(input);
            number = CommonUtils.roundDecimal(number, 2);
            // Children scale by the whole part of the input, at least 1: 2.75 gives 2 and 0.5
            // gives 1.
            final int newQty = Math.max(1, (int) number);
            // Accepted values lie above 0 and below 10000; anything else shows a toast and leaves
            // the dialog open.
            if ((number <= 0) || (number >= 10000)) {
                Toast.makeText(context, R.string.tips_inputed_number_validaty, Toast.LENGTH_SHORT).show();
                return;
            }
            SaleFlow flow = activity.saleItems.get(position);
            if (activity.saleBill.saleWay == SaleWay.RETURN) {
                // Children scale by newQty/oldQty with the sign flipped for returns, e.g. child 2,
                // old 1, new 3 gives -6. An old quantity below one unit counts as one unit.
                int oldQty = (int) flow.qty != 0 ? (int) flow.qty : (flow.qty < 0 ? -1 : 1);
                if (flow.packageDetails != null) {// 更新套餐明细商品数量
                    for (SaleFlow childFlow : flow.packageDetails) {
                        childFlow.qty = newQty * -1 * childFlow.qty / oldQty;
                        childFlow.flavorAddAmount = -1 * childFlow.flavorAddAmount * newQty / oldQty;
                        PosDatabase.updateSaleFlow(childFlow);
                    }
                }
            } else {
                // For sales the old count is the whole part of the line quantity, at least 1, e.g.
                // child 4, old 2, new 3 gives 6.
                int oldQty = Math.max(1, (int) flow.qty);
                if (flow.packageDetails != null) {// 更新套餐明细商品数量
                    for (SaleFlow childFlow : flow.packageDetails) {
                        childFlow.qty = newQty * childFlow.qty / oldQty;
                        childFlow.flavorAddAmount = childFlow.flavorAddAmount * newQty / oldQty;
                        PosDatabase.updateSaleFlow(childFlow);
                    }
                }
            }
            // 更新商品数量
            activity.saleFlowAdapter.notifyDataSetChanged();
            // 更新客屏
            activity.updateCustomerDisplay();
            // 更新商品明细金额
            activity.updateItemAmount(number, position, item);

            // The row after position is updated too: non-members (id 0) or members with isSaving
            // "N" need promoLimit below 0, while other members need promoLimit of -1 or more. A
            // non-numeric modeType or promoLimit throws and ends in the toast below, with the
            // dialog still open.
            if (item != null && Integer.parseInt(item.modeType) == activity.promoBuyGiftType) {
                if (activity.saleBill.memberInfo.id == 0 || activity.saleBill.memberInfo.isSaving.equalsIgnoreCase("N")) {
                    if (!TextUtils.isEmpty(item.promoLimit) && Integer.parseInt(item.promoLimit) < 0) {
                        activity.updateItemAmount(number, position + 1, item);
                    }

                } else {
                    if (!TextUtils.isEmpty(item.promoLimit) && Integer.parseInt(item.promoLimit) > -2) {
                        activity.updateItemAmount(number, position + 1, item);
                    }
                }
            }
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(activity, e.toString(), 3);
        }

    }

    /**
     * May be null, in which case the promotion step is skipped.
     */
    private final ItemRecord item;

    private final double baseQty;

    private final NumberInputDialog dialog;
    /**
     * Index into activity.saleItems; it must be in range or get throws before anything is changed.
     */
    private final int position;
}
