/*
 * Handles clicks on the main sales screen's other-pay, clear-list, pending and collect buttons.
 * onClick drops rapid repeat clicks through ClickGuard and routes by view id. The two payment
 * buttons check the SettleAccounts right; when it is missing, a grant prompt is shown whose
 * callback re-enters the same method with true. Granted payment paths split the sale flows,
 * logging the bill flows around the split, then hide the keyboard. They call checkout directly in
 * debug mode, or post message 10 to mainHandler when the sale list is not empty. The clear button
 * confirms through ClearDialogClickListener.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.AlertDialog;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

/**
 * 按钮点击事件监听器
 */
final class ButtonClickListener implements View.OnClickListener {

    final PosMainActivity activity;

    ButtonClickListener(PosMainActivity activity) {
        this.activity = activity;
    }

    /**
     * 其他付款方式
     */
    final void onOtherPayChecked(Boolean isGranted) {
        // When the right is missing, OtherPayCallback calls this method again with true once the
        // grant prompt approves it.
        if (!isGranted)
            CommonUtils.showGrantMessage(activity.context,
                    R.string.grant_title_014, PosRight.SettleAccounts,
                    new OtherPayCallback(this));
        else {
            Log.i(PosMainActivity.TAG, "-------------------其他付款方式情况-----------");
            PosMainActivity.logBillFlows(activity.pendingBill, activity.fetchFlows, activity.returnItems,
                    activity.billItemsBackup);
            Log.i(PosMainActivity.TAG, "------------------------------------------");
            // The split sits between two logBillFlows calls so the log shows the flows before and
            // after it.
            activity.splitSaleFlows();
            PosMainActivity.logBillFlows(activity.pendingBill, activity.fetchFlows, activity.returnItems,
                    activity.billItemsBackup);
            Log.i(PosMainActivity.TAG, "-------------------其他付款方式情况-----------");

            activity.hideKeyboard();
            boolean isDebug = ApplicationExt.isDebugMode;
            // The guide flag simply follows the debug flag.
            activity.app.isShowGuide = isDebug;
            // Debug mode skips the empty-sale check and goes straight to checkout with busy
            // cleared; the settlement then opens the other payments as offline.
            if (isDebug) {
                activity.busy = false;
                activity.prepareOtherPay();
                activity.checkout();
            } else {
                // With no sale items only a toast is shown: prepareOtherPay is not run and nothing
                // is posted.
                if (activity.saleItems.size() == 0)
                    ToastUtil.showMessage(activity, activity.getString(R.string.posmain_Message0001), 0);
                else {
                    activity.prepareOtherPay();
                    // Message 10 hands the checkout to mainHandler instead of calling checkout
                    // here; prepareOtherPay has already run.
                    Message message = activity.mainHandler.obtainMessage();
                    message.what = 10;
                    activity.mainHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * 收款按钮处理函数
     */
    final void onCollectChecked(Boolean isGranted) {
        // Same shape as the other-pay path, but prepareOtherPay is never called, busy is set in
        // both modes, and the bill flows are logged a third time.
        if (!isGranted) {
            CommonUtils.showGrantMessage(activity.context,
                    R.string.grant_title_014, PosRight.SettleAccounts,
                    new CollectCallback(this));
        } else {
            Log.i(PosMainActivity.TAG, "-------------------收款情况-----------");
            PosMainActivity.logBillFlows(activity.pendingBill, activity.fetchFlows, activity.returnItems,
                    activity.billItemsBackup);
            Log.i(PosMainActivity.TAG, "----------------------------------------");
            activity.splitSaleFlows();
            PosMainActivity.logBillFlows(activity.pendingBill, activity.fetchFlows, activity.returnItems,
                    activity.billItemsBackup);
            Log.i(PosMainActivity.TAG, "-------------------收款情况-----------");

            PosMainActivity.logBillFlows(activity.pendingBill, activity.fetchFlows, activity.returnItems,
                    activity.billItemsBackup);
            activity.hideKeyboard();
            boolean isDebug = ApplicationExt.isDebugMode;
            activity.app.isShowGuide = isDebug;
            // Set before the branch, so busy stays true even when the empty-list toast is the only
            // result.
            activity.busy = true;
            if (isDebug) {
                activity.checkout();
            } else {
                if (activity.saleItems.size() == 0)
                    ToastUtil.showMessage(activity, activity.getString(R.string.posmain_Message0001), 0);
                else {
                    Message message = activity.mainHandler.obtainMessage();
                    message.what = 10;
                    activity.mainHandler.sendMessage(message);
                }
            }
        }
    }

    @Override
    public final synchronized void onClick(View view) {
        if (ClickGuard.isFastClick())
            return;
        int id = view.getId();
        if (id == R.id.btn_postmain_other_pay) {
            onOtherPayChecked(CommonUtils.checkGrant(activity.app.screenWidth,
                    PosRight.SettleAccounts.getCode()));
        } else if (id == R.id.ll_clear_list) {
            // An empty sale list shows no confirm dialog.
            if (activity.saleItems.size() <= 0)
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String str = activity.getString(R.string.posmain_warning_clear);
            builder.setTitle(activity.getString(R.string.app_name));
            builder.setMessage(str);
            // YES sits on the negative button and NO on the positive one; only YES has a listener,
            // so NO just dismisses the dialog.
            builder.setNegativeButton(activity.getString(R.string.YES), new ClearDialogClickListener(this));
            builder.setPositiveButton(activity.getString(R.string.NO), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (id == R.id.ll_posmain_pending) {
            String isConnectLocalService = PosDatabase.getSysParm("isConnectLocalService", "0");
            String asClient = PosDatabase.getSysParm("AsClient", "0");
            // Pending bills are blocked with a tip only when both settings are "1".
            if (isConnectLocalService.equals("1") && asClient.equals("1")) {
                ToastUtil.showMessage(activity.context, activity.context.getString(R.string.localServicePosMainActivityTips), 3);
            } else if (activity.saleBill.saleWay == SaleWay.RETURN) {
                Toast.makeText(activity.context, activity.context.getResources()
                        .getString(R.string.fetchnoavailable), Toast.LENGTH_SHORT).show();
            } else {
                // Nothing opens while a pending bill dialog is already showing, but the count
                // reset below still runs.
                if (activity.pendingBillDialog == null
                        || !activity.pendingBillDialog.isShowing()) {
                    if (activity.saleItems.size() <= 0) {
                        activity.showPendingBillDialog();
                    } else {
                        String table_warn = PosDatabase.getSysParm("table_warn", "Y");
                        if (table_warn.equals("Y")) {
                            // An empty cardNo or one of exactly 13 characters is not used as a
                            // table number; with table_warn "Y" that case opens the gift
                            // settlement instead. A cardNo of "8" becomes tableNum "8".
                            if (activity.cardNo.equals("") || activity.cardNo.length() == 13) {
                                activity.showGiftSettlement();
                            } else {
                                activity.saleBill.tableNum = activity.cardNo;
                                activity.showPendingBillDialog();
                            }
                        } else {
                            if (activity.cardNo.equals("") || activity.cardNo.length() == 13) {
                                // With table warnings off, a missing table number is replaced by
                                // the current millis written as digits.
                                long time = System.currentTimeMillis();
                                activity.saleBill.tableNum = time + "";
                            } else {
                                activity.saleBill.tableNum = activity.cardNo;
                            }
                            activity.showPendingBillDialog();
                        }
                    }
                }
                // Resets combinedCounts to 0 for each item id in saleFlowRows; the two blocked
                // branches above skip this.
                for (int i = 0; i < activity.saleFlowRows.size(); i++) {
                    activity.combinedCounts.put(activity.saleFlowRows.get(i).itemId, 0);
                }
            }
        } else if (id == R.id.btnPosPay) {
            onCollectChecked(CommonUtils.checkGrant(activity.app.screenWidth,
                    PosRight.SettleAccounts.getCode()));
        }
    }
}
