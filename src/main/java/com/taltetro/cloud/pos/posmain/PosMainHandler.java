/*
 * Runs on the main activity's handler and turns numbered messages into steps of a sale: starting
 * payment after items load, adding scanned items, printing kitchen bills and receipts, offering
 * choices after a print failure, and closing the sale or taking a new bill number. Several cases
 * share one closing step: if the settlement dialog is showing it gets showDelayedView, and
 * otherwise the sale items are cleared. Depending on the case, message.obj carries text, a
 * ProductInfo or a Long, and super.handleMessage runs after every case.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.ProductInfo;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class PosMainHandler extends Handler {
    final PosMainActivity activity;

    PosMainHandler(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        String str;
        Boolean valueOf;
        boolean z = false;
        // Message numbers not listed here only reach super.handleMessage.
        switch (message.what) {
            // The list, total and view are refreshed before payment starts below.
            case 10:
                this.activity.saleFlowAdapter.notifyDataSetChanged();
                this.activity.refreshTotal();
                this.activity.refreshView();
                ProgressUtil.dismiss();
                // pay_choice defaults to "classics". Classics, or quick while busy is false, opens
                // the settlement dialog; any other value pays cash at once.
                String sysParm = PosDatabase.getSysParm("pay_choice", "classics");
                if ("classics".equals(sysParm) || ("quick".equals(sysParm) && !this.activity.busy)) {
                    this.activity.openSettlement();
                    break;
                } else {
                    Log.e("Myname", "-------------docash");
                    this.activity.payCashQuick();
                    break;
                }
            case 11:
                int i;
                // A pendingAddItem that is already set takes priority, so obj is read only when
                // nothing is pending.
                if (this.activity.pendingAddItem == null) {
                    this.activity.pendingAddItem = (ProductInfo) message.obj;
                }
                // A 13-character barcode uses the IsAutoBarcode parameter and any other length
                // uses IsDefineItemNo; each counts as true only when its value is "y" in either
                // case.
                if (this.activity.pendingAddItem.barcode.length() == 13) {
                    i = 1;
                } else {
                    i = 0;
                }
                if (i != 0) {
                    this.activity.askAddSaleItem(PosDatabase.getSysParm("IsAutoBarcode", "").equalsIgnoreCase("y"), this.activity.pendingAddItem);
                    break;
                } else {
                    this.activity.askAddSaleItem(PosDatabase.getSysParm("IsDefineItemNo", "").equalsIgnoreCase("y"), this.activity.pendingAddItem);
                    break;
                }
            case 12:
                // The item id arrives as a Long in obj; the first category is shown before that
                // item is added.
                this.activity.showItemsByCategory(this.activity.categories.get(0).id);
                long longValue = ((Long) message.obj).longValue();
                this.activity.addItemById(longValue);
                break;
            case 13:
                this.activity.hideKeyboard();
                break;
            case 21:
                ProgressUtil.dismiss();
                // The alert's button opens the system date settings through DateSettingsListener.
                ToastUtil.showAlert(this.activity, message.obj.toString(), new DateSettingsListener(this));
                break;
            case 101:
                // Here kPrinterType defaults to "0", so an unset type skips the kitchen bill and
                // goes straight to closing the sale.
                if (CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "0")) == 1) {
                    ProgressUtil.show(this.activity.getString(R.string.pospay_Message1031));
                    this.activity.printKitchenBill(1);
                    break;
                }
                ProgressUtil.dismiss();
                if (this.activity.settlementDialog == null || !this.activity.settlementDialog.isShowing()) {
                    this.activity.clearSaleItems();
                    break;
                } else {
                    this.activity.settlementDialog.showDelayedView();
                    break;
                }
            case 102:
                // The middle line is empty when obj is null or its text is "null" in any case; for
                // example, obj "timeout" gives pospay_Message1008, "timeout" and
                // posmain_Message0020 on separate lines.
                str = new StringBuilder(String.valueOf(this.activity.getString(R.string.pospay_Message1008))).append("\r\n").append((message.obj == null || message.obj.toString().equalsIgnoreCase("null")) ? "" : message.obj.toString()).append("\r\n").append(this.activity.getString(R.string.posmain_Message0020)).toString();
                // The first button (关闭) goes on as message 101 does without reprinting; the
                // second (重打) prints the receipt again.
                ToastUtil.showTwoButtonDialog(this.activity, str, 0, new PrintRetryListener(this), this.activity.getString(R.string.posmain_Message0021), new ConfirmExitListener(this), this.activity.getString(R.string.posmain_Message0022));
                break;
            case 103:
                // Closes the sale as case 101 does when it does not print, then takes a new bill
                // number; if generateBillNo throws, billNo keeps its old value and formatBillNo is
                // skipped.
                ProgressUtil.dismiss();
                if (this.activity.settlementDialog == null || !this.activity.settlementDialog.isShowing()) {
                    this.activity.clearSaleItems();
                } else {
                    this.activity.settlementDialog.showDelayedView();
                }
                try {
                    this.activity.billNo = CommonUtils.generateBillNo();
                    this.activity.formatBillNo();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 104:
                // Built the same way as message 102 but with a different lead string; the first
                // button closes the sale and takes a new bill number, and the second calls
                // printKitchenBill with 1.
                str = new StringBuilder(String.valueOf(this.activity.getString(R.string.pospay_Message1032))).append("\r\n").append((message.obj == null || message.obj.toString().equalsIgnoreCase("null")) ? "" : message.obj.toString()).append("\r\n").append(this.activity.getString(R.string.posmain_Message0020)).toString();
                ToastUtil.showTwoButtonDialog(this.activity, str, 0, new ReconnectListener(this), this.activity.getString(R.string.posmain_Message0021), new PrintListener(this), this.activity.getString(R.string.posmain_Message0022));
                break;
            case 135:
                ProgressUtil.dismiss();
                break;
            case 1000:
                ProgressUtil.dismiss();
                this.activity.refreshPendingCount();
                // With order mode 0, print mode 1 prints only when kPrinterType is 1, and any
                // other print mode closes the sale. Any other order mode goes straight to the
                // table check and printReceipt.
                if (this.activity.printHelper.getResult() == 0) {
                    if (this.activity.printHelper.getPrintFlag() == 1) {
                        // In this branch kPrinterType defaults to "1", unlike case 101.
                        if (CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "1")) == 1) {
                            str = PosDatabase.getSysParm("table_warn", "Y");
                            // A table prompt is wanted when cardNo is empty or exactly 13
                            // characters long; any other number, such as "8", goes on the pending
                            // bill as "牌号:8" and is printed directly.
                            if (!this.activity.cardNo.equals("")) {
                                if (this.activity.cardNo.length() != 13) {
                                    valueOf = Boolean.valueOf(false);
                                } else {
                                    valueOf = Boolean.valueOf(true);
                                }
                            } else {
                                valueOf = Boolean.valueOf(true);
                            }
                            // table_warn must equal "Y" exactly, so a value of "y" turns the
                            // prompt off.
                            if (str.equals("Y") && valueOf.booleanValue()) {
                                this.activity.showPayDialog(1);
                            } else {
                                this.activity.pendingBill.cardNo = this.activity.cardNo.equals("") ? "" : "牌号:" + this.activity.cardNo;
                                this.activity.printKitchenBill(1);
                            }
                        }
                    } else {
                        ProgressUtil.dismiss();
                        if (this.activity.settlementDialog == null || !this.activity.settlementDialog.isShowing()) {
                            this.activity.clearSaleItems();
                        } else {
                            this.activity.settlementDialog.showDelayedView();
                        }
                    }
                } else {
                    // The same table check as above, but it calls showPayDialog with 0 and prints
                    // the receipt instead of the kitchen bill.
                    str = PosDatabase.getSysParm("table_warn", "Y");
                    if (!this.activity.cardNo.equals("")) {
                        if (this.activity.cardNo.length() != 13) {
                            valueOf = Boolean.valueOf(false);
                        } else {
                            valueOf = Boolean.valueOf(true);
                        }
                    } else {
                        valueOf = Boolean.valueOf(true);
                    }
                    if (str.equals("Y") && valueOf.booleanValue()) {
                        this.activity.showPayDialog(0);
                    } else {
                        this.activity.pendingBill.cardNo = this.activity.cardNo.equals("") ? "" : "牌号:" + this.activity.cardNo;
                        this.activity.printReceipt();
                    }
                }
                // resetSaleState runs on every path of this case, after the dialog or print call has
                // been started.
                this.activity.resetSaleState();
                break;
            case 1001:
            case 1002:
                ProgressUtil.dismiss();
                // Each message builds a new alert dialog so that its own text is shown.
                this.activity.alertDialog = ToastUtil.showMessage(this.activity, message.obj.toString(), 3);
                this.activity.alertDialog.show();
                break;
            case 1003:
                // A null obj still shows the progress view, with a single space as its text.
                if (message.obj != null) {
                    ProgressUtil.show(message.obj.toString());
                    break;
                } else {
                    ProgressUtil.show(" ");
                    break;
                }
            case 1408021623:
                // A null obj would throw NullPointerException here, because its text becomes the
                // time info.
                this.activity.tvTimeInfo.setText(message.obj.toString());
                break;
        }
        // Handler's own handleMessage does nothing, so this call adds no behaviour to any case.
        super.handleMessage(message);
    }
}
