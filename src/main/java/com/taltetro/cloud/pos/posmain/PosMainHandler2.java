/*
 * Message handler for the payment dialog that runs the sale reset, cash drawer, printing and error
 * dialogs, each step chosen by msg.what. Background work started here, such as PayThread, reports
 * back by posting further codes to this handler. The dialog listeners created here continue the
 * same chain. Codes 1001 and 1002 either delete the locally stored bill with its sale and pay
 * flows, or query the bill again.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.NotNetDao;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.LocalServiceClient;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.dispaly.DisplayPort;
import com.taltetro.cloud.posindisplay.PosinCashDrawer;
import com.taltetro.cloud.rpos.R;

final class PosMainHandler2 extends Handler {
    final PaymentDialog owner;

    PosMainHandler2(PaymentDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        String message;
        switch (msg.what) {
            case 100:
                // Code 100 expects the progress text in msg.obj, which must not be null.
                ProgressUtil.show(msg.obj.toString());
                break;

            case 101:
                // Printing goes on with the fetch thread when kPrinterType is 1 (also its default)
                // or IsPrintKBill is "Y". Otherwise the progress closes and the delayed view is
                // shown.
                int printerMode = CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "1"));
                if (printerMode != 1 && !"Y".equals(PosDatabase.getSysParm("IsPrintKBill", "N"))) {
                    ProgressUtil.dismiss();
                    owner.showDelayedView();
                } else {
                    ProgressUtil.show(owner.getContext().getString(R.string.pospay_Message1031));
                    PaymentDialog.startFetchThread(owner);
                }
                break;

            case 102:
                String print1008 = owner.getContext().getString(R.string.pospay_Message1008);
                String printReason = owner.getContext().getString(R.string.posmain_Message0020);
                String resultMsg = "";
                // msg.obj is optional: null or the text "null" leaves the middle line of the
                // message empty.
                if (msg.obj != null) {
                    String objStr = msg.obj.toString();
                    if (!objStr.equalsIgnoreCase("null")) {
                        resultMsg = objStr;
                    }
                }
                message = print1008 + "\r\n" + resultMsg + "\r\n" + printReason;
                String printerMsg = owner.getContext().getString(R.string.posmain_Message0021);
                String fails = owner.getContext().getString(R.string.posmain_Message0022);
                // The first button goes on with printing through PrinterDialogListener; the second
                // button takes the print-failed path.
                ToastUtil.showChoice(owner.getContext(), message, 0, new PrinterDialogListener(this), printerMsg, new FailureDialogListener(this), fails);
                break;

            case 103:
                ProgressUtil.dismiss();
                owner.showDelayedView();
                break;

            case 104:
                String print1032 = owner.getContext().getString(R.string.pospay_Message1032);
                String printReason1 = owner.getContext().getString(R.string.posmain_Message0020);
                String resultMsg1 = "";
                if (msg.obj != null) {
                    String objStr = msg.obj.toString();
                    if (!objStr.equalsIgnoreCase("null")) {
                        resultMsg1 = objStr;
                    }
                }
                message = print1032 + "\r\n" + resultMsg1 + "\r\n" + printReason1;
                String printerMsg1 = owner.getContext().getString(R.string.posmain_Message0021);
                String fails1 = owner.getContext().getString(R.string.posmain_Message0022);
                // Here the first button moves on without this printing, and the second starts the
                // fetch thread again.
                ToastUtil.showChoice(owner.getContext(), message, 0, new ContinueDialogListener(this), printerMsg1, new RetryPrintListener(this), fails1);
                break;

            case 1000:
                // Code 1000 clears the ready flag and the pending counts, reloads the bill, and
                // resets the sale state before the drawer and printing steps.
                ApplicationExt.isReady = false;

                owner.activity.combinedCounts.clear();
                owner.activity.refreshPendingCount();
                LogUtil.info(owner.activity.billNo);

                PosDatabase.queryBill(owner.activity.billNo);
                // A false table status for cardNo is sent only when a local client exists,
                // AsClient is "1" and the order is a table order. AsServer "1" instead caches the
                // table number.
                if(owner.activity.localClient != null && PosDatabase.getSysParm("AsClient", "0").equals("1") && owner.activity.saleMode == OrderType.TABLE){
                    owner.activity.localClient.sendTableStatus(owner.activity.cardNo,false);
                }
                if(PosDatabase.getSysParm("AsServer", "0").equals("1") && owner.activity.saleMode == OrderType.TABLE ){
                    LocalServiceClient.sharedCache.put("tableNo", owner.activity.cardNo);
                }


                // A failed reset is logged and swallowed, so drawer opening and printing below
                // still run.
                try {
                    owner.activity.resetSaleState();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 执行打印操作
                if (owner.printer.getResult() == 0) {
                    // 开钱箱
                    String isPosin = owner.app.getSharedPreferences("isPosin", Context.MODE_PRIVATE).getString("isPosin", "0");
                    if (isPosin.equals("3")) {
                        DisplayPort display = DisplayPort.getDisplay();
                        if (display != null) {
                            display.reset();
                        }
                    } else if (isPosin.equals("1")) {
                        new PosinCashDrawer(owner.context).openDrawer();
                    } else if ("1565902".equals(isPosin)) {
                        owner.activity.startCashBoxThread();
                    } else if ("66".equals(isPosin)) {
                        PosMainActivity.openCashBoxT508A();
                    } else {
                        owner.activity.startPrintTask();
                    }
                    // 打印小票
                    if (owner.printer.getPrintFlag() == 1) {
                        // PayThread prints the receipt and answers 101, which goes on to the
                        // kitchen printing (or closes), or 102 with the printer's error.
                        ProgressUtil.show(owner.getContext().getString(R.string.pospay_Message1031));
                        new PayThread(owner).start();
                    } else {
                        // When the print flag is not 1, no receipt is printed and the flow closes
                        // at once.
                        ProgressUtil.dismiss();
                        owner.showDelayedView();
                    }
                } else {
                    // A nonzero printer result skips the drawer and the receipt and goes straight
                    // to the print-failed handling.
                    ProgressUtil.show(owner.getContext().getString(R.string.pospay_Message1019));
                    PaymentDialog.onPrintFailed(owner);
                }
                // savedItems is cleared on every 1000 message, whichever branch ran.
                PosMainActivity.savedItems.clear();
                break;

            case 1001:
                ProgressUtil.dismiss();
                // There is no break after 1001, so after its toast the 1002 handling also runs
                // with the same msg.
                ToastUtil.showMessage(owner.getContext(), msg.obj.toString(), 1);

            case 1002:
                // With saleFlag 1 the bill, sale flows and pay flows for lastBillNo are deleted
                // before the dialog closes. If a delete throws, the closing steps after it are
                // skipped.
                if (owner.saleFlag == 1) {
                    try {
                        NotNetDao.deleteBill(owner.lastBillNo);
                        NotNetDao.deleteSaleFlows(owner.lastBillNo);
                        NotNetDao.deletePayFlows(owner.lastBillNo);
                        String print10201 = owner.getContext().getString(R.string.pospay_Message10201);

                        ProgressUtil.dismiss();
                        PaymentDialog.resetPayInProgress(owner);
                        owner.popupWindow.dismiss();
                        ToastUtil.showMessage(owner.getContext(), print10201, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Otherwise the bill is queried again until queryIndex exceeds 3. At 4 the
                    // retries stop, the dialog closes and an alert shows msg.obj.
                    if (owner.queryIndex > 3) {
                        String print1020 = owner.getContext().getString(R.string.pospay_Message1020);
                        message = print1020 + "\r\n";
                        message = message + msg.obj.toString();
                        ProgressUtil.dismiss();
                        PaymentDialog.resetPayInProgress(owner);
                        owner.popupWindow.dismiss();
                        ToastUtil.showAlert(owner.getContext(), message, 3, new EmptyDialogListener(this), false);
                    } else {
                        owner.queryBill(owner.activity.billNo);
                    }
                    // The ready flag is cleared on both the retry branch and the give-up branch.
                    ApplicationExt.isReady = false;
                }
                break;

            default:
                break;
        }
        super.handleMessage(msg);
    }
}
