/*
 * Runs the payment screen for the sale open in PosMainActivity. calcDiscount derives the bill
 * total, the amount due after small-change rounding and the discount shown. Keypad input and the
 * pay buttons (cash, bank card, external pay apps, AliPay, WeChat, value card, score) all end in
 * addPayment, which appends NotNetPayFlow rows to both PosDatabase and activity.payFlows and then
 * refreshes the totals. Once paidAmount reaches needPay, showPayPopup covers the screen and starts
 * a NetworkCheckThread. commitBill sends the bill to the server and either saves it through
 * NotNetDao or hands the server's OperDate to prepareBillForPrint. The dialog shares billAmount,
 * needPay, paidAmount and the activity's sale and pay lists with every helper.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.alipay.PayDialog;
import com.taltetro.cloud.pos.model.BillHeader;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.CartManager;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.CartItem;
import com.taltetro.cloud.pos.model.NotNetDao;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.pax.TransType;
import com.taltetro.cloud.pos.print.PrintManager2;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.PinyinUtil;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.pos.weixin.WxPayDialog;
import com.taltetro.cloud.rpos.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most static helpers take the dialog as their first parameter and work directly on its
 * package-visible fields. Those fields are also read by the listener, callback and thread classes
 * that are built with the dialog as an argument. View fields are filled only in onCreate, so any
 * method that touches views must run after the dialog is shown.
 */
public final class PaymentDialog extends Dialog {
    /**
     * Fixed codes 100 to 104, one per pay kind named by the field. They are assigned once in the
     * constructor.
     */
    private final int cashCode;
    private final int aliPayCode;
    private final int bankCardCode;
    private final int scoreCode;
    private final int valueCardCode;
    /**
     * Width given to the LinearLayoutPayment content in onCreate. The left column is sized from it
     * at 30 percent.
     */
    private int layoutWidth;
    /**
     * Height of the payment content. Keypad and discount dialogs are sized from it: the height is
     * layoutHeight / 3 * 2 and the width is 0.8 of that. For 900 this gives 600 high and 480 wide.
     */
    int layoutHeight;
    ApplicationExt app;
    PosMainActivity activity;
    private TextView totalNumText;
    private TextView totalPayText;
    private TextView remainText;
    private TextView paidText;
    private TextView changeText;
    /**
     * Text typed on the keypad. It is copied into inputView after every change so the two stay
     * equal.
     */
    StringBuffer inputBuffer;
    public TextView inputView;
    /**
     * While true, the next keypad key clears the buffer before it is appended. This lets a
     * prefilled remaining amount be overwritten by typing. It starts true.
     */
    boolean inputFresh;
    /**
     * Guard for showPayPopup, so the cover popup and its NetworkCheckThread start once per full
     * payment. resetPayInProgress clears it.
     */
    boolean payInProgress;
    /**
     * Absolute sale money rounded to 2 decimals. It is positive even on return bills.
     */
    double billAmount;
    /**
     * Amount due after CommonUtils.roundSmallChange. The difference from billAmount becomes a
     * SmallChange pay row.
     */
    public double needPay;
    /**
     * Total already paid in base currency. It may exceed needPay when a payment carries change.
     */
    public double paidAmount;
    /**
     * Sum of line discounts plus small-change rounding, as computed by calcDiscount and shown in
     * tvDiscount.
     */
    double discountAmount;
    private LinearLayout backLayout;
    private TextView aliPayText;
    private TextView cashText;
    private TextView bankText;
    private View cashLayout;
    private View aliPayLayout;
    private View bankLayout;
    private View alreadyView;
    /**
     * Change shown to the cashier. refreshAmounts recomputes it from the pay rows on every
     * refresh.
     */
    double changeAmount;
    PopupWindow popupWindow;
    TextView tableNumView;
    private TextView alreadyPayText;
    private TextView toPayText;
    String bankPayMode;
    /**
     * Print snapshot state. prepareBillForPrint clears and refills billInfo and the four saved
     * lists before it posts message 1000.
     */
    PrintManager2 printer;
    BillInfo billInfo;
    ArrayList savedItems;
    ArrayList savedPays;
    ArrayList savedVouchers;
    ArrayList savedFlows;
    /**
     * System parameter isKoolpos. The value "1" swaps the three pay button icons in onCreate.
     */
    String isKoolpos;
    /**
     * While true, applyBillDiscount copies each row's pre-discount type, price, amount and flavor
     * add amount into the bak*2 fields before it changes them.
     */
    boolean originalSaved;
    int saleFlag;
    Context context;
    /**
     * Bill number of the last bill written by saveBillLocally.
     */
    String lastBillNo;
    /**
     * Copies of the sale and pay rows taken by saveBillLocally before the rows are stamped and
     * inserted.
     */
    private List savedSaleItems;
    private List savedPayFlows;
    /**
     * Reset to 1 by each addPayment call and logged by queryBill.
     */
    int queryIndex;
    /**
     * PosMainHandler2 bound to this dialog. It receives message 1000 from prepareBillForPrint, is
     * passed to HttpApi for the commit request, and runs the delayed AutoCloseRunnable.
     */
    Handler handler;
    /**
     * Width applied to the ll_back column in onCreate.
     */
    private int leftWidth;
    private int spareFlag;
    /**
     * A value of 0 switches the paid and to-pay labels to return wording and negates the remaining
     * amount sent to the customer display.
     */
    private int payType;

    /**
     * Only stores sizes, the activity and its ApplicationExt. It also creates the empty lists and
     * the handler. No view is looked up here.
     */
    public PaymentDialog(Context ctx, PosMainActivity activity, int leftWidth, int spareFlag, int w, int h, int payType) {
        super(ctx, R.style.posmain_pay_dialog);
        this.cashCode = 100;
        this.aliPayCode = 101;
        this.bankCardCode = 102;
        this.scoreCode = 103;
        this.valueCardCode = 104;
        this.layoutWidth = 0;
        this.layoutHeight = 0;
        this.app = null;
        this.activity = null;
        this.totalPayText = null;
        this.paidText = null;
        this.changeText = null;
        this.inputBuffer = new StringBuffer("");
        this.inputView = null;
        this.inputFresh = true;
        this.payInProgress = false;
        this.billAmount = 0.0;
        this.needPay = 0.0;
        this.paidAmount = 0.0;
        this.discountAmount = 0.0;
        this.printer = new PrintManager2();
        this.billInfo = new BillInfo();
        this.savedItems = new ArrayList();
        this.savedPays = new ArrayList();
        this.savedVouchers = new ArrayList();
        this.savedFlows = new ArrayList();
        this.isKoolpos = "0";
        this.originalSaved = true;
        this.saleFlag = 1;
        this.lastBillNo = "";
        this.savedSaleItems = new ArrayList();
        this.savedPayFlows = new ArrayList();
        this.queryIndex = 1;
        this.handler = new PosMainHandler2(this);
        this.context = ctx;
        this.layoutWidth = w;
        this.activity = activity;
        this.layoutHeight = h;
        this.app = (ApplicationExt) activity.getApplicationContext();
        this.leftWidth = leftWidth;
        this.spareFlag = spareFlag;
        this.payType = payType;
    }

    // mode 2: value is the discount rate in percent; otherwise value is the amount to reach
    static void applyBillDiscount(PaymentDialog dialog, int mode, double value, boolean confirmed) {
        // Set while sale rows may be partly rewritten. If an exception occurs while it is set, the
        // rows are reloaded with PosDatabase.restoreSaleFlows and the sale views are refreshed.
        boolean itemsChanged = false;
        try {
            double rate;
            if (mode == 2) {
                rate = value;
            } else {
                // Any mode other than 2 treats value as the target amount. The rate is the target
                // over the undiscounted total (billAmount plus discountAmount), as a percent
                // rounded to 2 places. For example, a target of 90 against 80 + 20 gives 90.00.
                rate = CommonUtils.roundDecimal(value / (dialog.billAmount + dialog.discountAmount) * 100.0, 2);
            }
            CommonUtils.logDebug("", "discountRate:%f,value:%f", rate, value);
            // Unless already confirmed, the bill is not discounted at once in two cases: when the
            // PosRight.DiscountBill code bit is clear in app.screenWidth, or when the rate is
            // below app.minDiscountRate. Instead a prompt is shown, and its YES button (wired as
            // the negative button) runs DiscountConfirmListener2 with the same rate, mode and
            // value. NO just closes the prompt.
            if (!confirmed && ((dialog.app.screenWidth & PosRight.DiscountBill.getCode()) == 0
                    || dialog.app.minDiscountRate > rate)) {
                String message = dialog.getContext().getString(R.string.pospay_Message1017);
                AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
                builder.setTitle(dialog.getContext().getString(R.string.app_name))
                        .setMessage(message)
                        .setNegativeButton(dialog.getContext().getString(R.string.YES),
                                new DiscountConfirmListener2(dialog, rate, mode, value))
                        .setPositiveButton(dialog.getContext().getString(R.string.NO), null);
                builder.create().show();
                return;
            }
            double total = 0.0;
            itemsChanged = true;
            // Rows priced zero and rows marked as presents are skipped completely. Other rows
            // count toward total whether or not they can be discounted. Only rows with isDiscount
            // "Y" are scaled. For example, a price of 12.50 at rate 90 becomes 11.25, and with qty
            // 2 the amount becomes 22.50.
            for (SaleFlow fs : dialog.activity.saleItems) {
                double salePrice = fs.price;
                double originalPrice = fs.originalPrice;
                if (fs.price != 0.0 && fs.discountType != DiscountType.PosPresent
                        && fs.discountType != DiscountType.PromotionsAutoPresent) {
                    if (dialog.originalSaved) {
                        fs.bakDiscountType2 = fs.discountType;
                        fs.bakSalePrice2 = fs.price;
                        fs.bakSaleMoney2 = fs.amount;
                        fs.bakFlavorAddAmount2 = fs.flavorAddAmount;
                    }
                    dialog.originalSaved = true;
                    if ("Y".equals(fs.isDiscount)) {
                        fs.price = CommonUtils.roundDecimal(0.01 * rate * fs.price, 2);
                        fs.amount = CommonUtils.roundDecimal(fs.qty * fs.price, 2);
                        fs.flavorAddAmount = CommonUtils.roundDecimal(0.01 * rate * fs.flavorAddAmount, 2);
                        fs.discountType = DiscountType.DiscountBill;
                    }
                    // total is the sum of amount and flavor add amount over every included row,
                    // discounted or not. It is compared with the target below.
                    total += fs.amount + fs.flavorAddAmount;
                    CommonUtils.logDebug("", "SalePrice:%.2f,SaleMoney:%.2f,tempMoney:%f",
                            fs.price, fs.amount, total);
                }
            }
            // Per-row rounding can leave the sum a few cents off the target when an amount was
            // asked for. The gap is put on the last DiscountBill row, added on SALE and subtracted
            // on RETURN. That row's price is then amount / qty taken as absolute. For example, a
            // target of 90.00 with rows summing to 89.98 adds 0.02.
            double absTotal = Math.abs(total);
            if (mode == 1 && absTotal != value) {
                // put the rounding difference on the last discounted item
                double diff = value - absTotal;
                for (int index = dialog.activity.saleItems.size() - 1; index >= 0; index--) {
                    SaleFlow fs = dialog.activity.saleItems.get(index);
                    if (fs.discountType == DiscountType.DiscountBill) {
                        if (dialog.activity.saleBill.saleWay == SaleWay.SALE) {
                            fs.amount += diff;
                        } else if (dialog.activity.saleBill.saleWay == SaleWay.RETURN) {
                            fs.amount -= diff;
                        }
                        fs.price = CommonUtils.roundDecimal(fs.amount / fs.qty, 2);
                        fs.price = Math.abs(fs.price);
                        CommonUtils.logDebug("", "SalePrice:%f,SaleMoney:%f,tempMoney:%f,SaleQty:%f",
                                fs.price, fs.amount, diff, fs.qty);
                        break;
                    }
                }
            }
            // Every row now marked DiscountBill is written back, including rows discounted in an
            // earlier call.
            for (SaleFlow fs : dialog.activity.saleItems) {
                if (fs.discountType == DiscountType.DiscountBill) {
                    PosDatabase.updateSaleFlow(fs);
                }
            }
            // Cleared before refreshAll, so an exception thrown by the refresh is only shown and
            // does not roll back rows already saved.
            itemsChanged = false;
            dialog.refreshAll();
        } catch (Exception e) {
            if (itemsChanged) {
                try {
                    PosDatabase.restoreSaleFlows(dialog.activity.saleItems);
                    dialog.activity.refreshSaleViews();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    ToastUtil.show(dialog.getContext(), e2.toString(), 3);
                }
            }
            e.printStackTrace();
            ToastUtil.show(dialog.getContext(), e.toString(), 3);
        }
    }

    static void addVoucherPayment(PaymentDialog dialog, CurrencyInfo currency, double amount, String voucherNo) {
        // The voucher number is stored as the row's payCardNo. No order number or score is passed.
        dialog.addPayment(currency, amount, voucherNo, "", 0L);
    }

    static void finishAndClose(PaymentDialog dialog, boolean clearPayFlows) {
        // When asked to, the bill's pay rows are deleted in the database first. If that fails, a
        // toast is shown and the method returns, so the sale and the dialog stay as they are. The
        // in-memory list is cleared only after the delete succeeds.
        if (clearPayFlows) {
            try {
                PosDatabase.deletePayFlows(dialog.activity.billNo);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(dialog.getContext(), e.toString(), 3);
                return;
            }
            dialog.activity.payFlows.clear();
        }
        // The sale is reset and the views refreshed before dismiss, which restores the activity
        // panels.
        dialog.activity.resetSale();
        dialog.activity.refreshSaleViews();
        dialog.dismiss();
    }

    private synchronized void refreshAmounts(boolean resetInput) {
        DecimalFormat df = new DecimalFormat();
        // Amounts show grouping and at most 2 decimals, without trailing zeros. For example,
        // 1234.5 shows as "1,234.5".
        df.applyPattern("#,##0.##");
        try {

            this.paidText.setText(df.format(this.paidAmount));
            double remainAmount = 0.0;
            // Remaining never goes below zero. Overpayment shows as change instead.
            if (this.needPay > this.paidAmount) {
                remainAmount = this.needPay - this.paidAmount;
            }

            this.remainText.setText(df.format(remainAmount));
            // When resetInput is set, the remaining amount is typed into the keypad buffer as
            // "%.2f". For example, needPay 100 and paid 60 give "40.00".
            if (resetInput) {
                this.inputBuffer.delete(0, this.inputBuffer.length());
                this.inputBuffer.append(String.format("%.2f", remainAmount));
                this.inputView.setText(this.inputBuffer);
            }

            // Change comes from the first row in list order that has a nonzero changeAmount.
            // Failing that, it comes from the first SmallChange row, as payAmount times
            // currencyRate rounded to 2 places. The loop stops at the first match, so later rows
            // are ignored.
            this.changeAmount = 0.0;
            for (NotNetPayFlow flow : activity.payFlows) {
                if (flow.changeAmount != 0.0) {
                    changeAmount = flow.changeAmount;
                    break;
                } else {
                    if (flow.payFlag == ChangeType.SmallChange.ordinal()) {
                        double tmpChg = flow.payAmount;
                        tmpChg = tmpChg * flow.currencyRate;
                        changeAmount = CommonUtils.roundDecimal(tmpChg, 2);
                        break;
                    }
                }
            }

            double cashAmount = 0;
            double aliPayAmount = 0;
            double bankAmount = 0;
            // Per-method totals skip rows that carry change and SmallChange rows. Only the Cash,
            // AliPay and BankCard codes are summed. Totals are shown as absolute values, so
            // negative return rows display positive, and a line is hidden when its total is zero.
            for (NotNetPayFlow flow : activity.payFlows) {
                if (flow.changeAmount == 0.0
                        && flow.payFlag != ChangeType.SmallChange.ordinal()) {
                    if (flow.paymentCode.equals(PaymentType.Cash.getCode())) {
                        cashAmount += flow.payAmount;
                    } else if (flow.paymentCode.equals(PaymentType.AliPay.getCode())) {
                        aliPayAmount += flow.payAmount;
                    } else if (flow.paymentCode.equals(PaymentType.BankCard.getCode())) {
                        bankAmount += flow.payAmount;
                    }
                }
            }
            cashAmount = Math.abs(cashAmount);
            if (cashAmount > 0) {
                this.cashLayout.setVisibility(View.VISIBLE);
                this.cashText.setText(df.format(cashAmount));
            } else {
                this.cashLayout.setVisibility(View.GONE);
            }

            aliPayAmount = Math.abs(aliPayAmount);
            if (aliPayAmount > 0) {
                this.aliPayLayout.setVisibility(View.VISIBLE);
                this.aliPayText.setText(df.format(aliPayAmount));
            } else {
                this.aliPayLayout.setVisibility(View.GONE);
            }

            bankAmount = Math.abs(bankAmount);
            if (bankAmount > 0) {
                this.bankLayout.setVisibility(View.VISIBLE);
                this.bankText.setText(df.format(bankAmount));
            } else {
                this.bankLayout.setVisibility(View.GONE);
            }

            this.changeText.setText(df.format(Math.abs(this.changeAmount)));

            // The customer display gets the change when there is any, otherwise the remaining
            // amount. The remaining amount is negated for payType 0.
            if (Math.abs(this.changeAmount) > 0.0) {
                activity.sendToCustomerDisplay(InputType.CHG, "0", String.format("%.2f", Math.abs(this.changeAmount)));
            } else {
                double total = remainAmount;
                if (payType == 0) {
                    total = -total;
                }
                activity.sendToCustomerDisplay(InputType.PAY, "0", String.format("%.2f", total));
            }
            // The popup opens only on payment paths, which pass resetInput false. refreshAll and
            // onCreate pass true, so opening the dialog on a bill that is already paid does not
            // start the commit by itself.
            if (this.paidAmount >= this.needPay && !resetInput) {
                showPayPopup();
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            ToastUtil.show(getContext(), localException.toString(), 3);
        }

    }

    // keypad input: at most 10 digits before the dot and two after it
    static void appendInput(PaymentDialog dialog, String key) {
        // The first key after the buffer was prefilled wipes it, so the typed amount replaces the
        // suggested one.
        if (dialog.inputFresh) {
            dialog.inputFresh = false;
            dialog.inputBuffer.delete(0, dialog.inputBuffer.length());
            dialog.inputView.setText(dialog.inputBuffer);
        }
        // Without a dot, keys, including the dot, are appended while the buffer is shorter than
        // 10. With a dot, a key is accepted only while 0 or 1 digits follow it, and a second dot
        // is dropped. For example, "12" then "." then "3" then "4" gives "12.34", and any further
        // key is ignored.
        int dotIndex = dialog.inputBuffer.indexOf(".");
        if (dotIndex < 0) {
            if (dialog.inputBuffer.length() < 10) {
                dialog.inputBuffer.append(key);
            }
            dialog.inputView.setText(dialog.inputBuffer);
        } else {
            if (dotIndex + 1 != dialog.inputBuffer.length() && dotIndex + 2 != dialog.inputBuffer.length()) {
                return;
            }
            if (!key.equalsIgnoreCase(".")) {
                dialog.inputBuffer.append(key);
                dialog.inputView.setText(dialog.inputBuffer);
            }
        }
    }

    // printing failed, or the cashier gave it up: the bill is settled all the same
    static void onPrintFailed(PaymentDialog dialog) {
        // Closes the progress spinner and runs the same finish as a successful print: the paid
        // notice, then the automatic close.
        ProgressUtil.dismiss();
        dialog.showDelayedView();
    }

    static void resetPayInProgress(PaymentDialog dialog) {
        // Lets showPayPopup run again, for example after a commit attempt ends without closing the
        // dialog.
        dialog.payInProgress = false;
    }

    /**
     * Copies the sale and pay rows into savedSaleItems and savedPayFlows, then writes header, pay
     * rows and sale rows through NotNetDao. Failures pass through unchanged.
     */
    final void saveBillLocally() throws Exception {
        {
            BillHeader header = new BillHeader();
            header.billNo = activity.billNo;
            header.clientCode = PosDatabase.getSysParm("ClientCode", "");
            header.saleWay = activity.saleBill.saleWay.getValue();
            // Kept so later steps can refer to the bill just saved after the activity moves on.
            this.lastBillNo = header.billNo;

            // The snapshot lists are emptied first so they hold only this bill's rows.
            this.savedSaleItems.clear();
            this.savedPayFlows.clear();
            this.savedSaleItems.addAll(activity.saleItems);
            this.savedPayFlows.addAll(activity.payFlows);
            // Return bills store a negated money string. For example, billAmount 25.5 gives
            // "-25.5".
            if (activity.saleBill.saleWay.getValue() == SaleWay.RETURN.getValue()) {
                header.saleMoney = billAmount * (-1.0) + "";
            } else {
                header.saleMoney = billAmount + "";
            }
            if (activity.saleBill.memberInfo.id != 0) {
                // Ids are stored as hex text. For example, 255 gives "ff".
                header.hexMemberId = Long.toHexString(activity.saleBill.memberInfo.id);
            }

            if (activity.saleBill.sourceBillId > 0) {
                header.sourceHexId = Long.toHexString(activity.saleBill.sourceBillId);
            }

            if (activity.saleBill.sourceBillNo.length() > 0) {
                header.sourceBillNo = activity.saleBill.sourceBillNo;
            }
            if (activity.saleBill.cardNo.length() > 0) {
                header.cardNo = activity.saleBill.cardNo;
            }
            if (activity.saleBill.isTakeAway) {
                header.isTakeAway = 1;
            } else {
                header.isTakeAway = 0;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            header.date = sdf.format(new Date());
            NotNetDao.insertBill(header);

            // Each pay row is stamped with the bill number, one shared time string and the sale
            // way before it is inserted.
            String nowString = activity.currentTimeString();
            for (NotNetPayFlow flow : activity.payFlows) {
                flow.num = header.billNo;
                flow.time = nowString;
                flow.saleWay = activity.saleBill.saleWay.getValue();
                NotNetDao.insertPayFlow(flow);
            }

            // For package rows (packageType "1"), the detail rows are inserted before the package
            // row itself. The header, the pay rows and the sale rows are inserted in that order.
            for (SaleFlow fs : activity.saleItems) {
                fs.num = header.billNo;
                if (fs.packageType.equals("1")) {
                    for (SaleFlow innerFs : fs.packageDetails) {
                        innerFs.num = header.billNo;
                        NotNetDao.insertSaleFlow(innerFs);
                    }
                }
                NotNetDao.insertSaleFlow(fs);
            }

        }
    }

    static void startFetchThread(PaymentDialog dialog) {
        // Hands the private "isfetch" preferences to a new PrintThread.
        SharedPreferences preferences = dialog.app.getSharedPreferences("isfetch", Context.MODE_PRIVATE);
        new PrintThread(dialog, preferences).start();
    }

    static void startCommitThread(PaymentDialog dialog) {
        // Starts the same NetworkCheckThread that showPayPopup starts, without the popup or
        // spinner.
        new NetworkCheckThread(dialog).start();
    }

    static void showBillDiscount(PaymentDialog dialog) {
        boolean discounted = false;
        // A bill discount is offered only before any payment row exists. Otherwise toast 1015 is
        // shown.
        if (dialog.activity.payFlows.size() <= 0) {
            boolean hasDiscountable = false;
            // The scan stops at the first row already bill-discounted. Rows after it are not
            // checked for isDiscount "Y".
            for (SaleFlow fs : dialog.activity.saleItems) {
                if ("Y".equals(fs.isDiscount)) {
                    hasDiscountable = true;
                }
                if (fs.discountType.ordinal() == DiscountType.DiscountBill.ordinal()) {
                    discounted = true;
                    break;
                }
            }
            if (!hasDiscountable) {
                ToastUtil.show(dialog.getContext(),
                        dialog.getContext().getString(R.string.pospay_Message1037), 1);
                return;
            }
            // An existing bill discount is not stacked. A confirm is shown and ExitConfirmListener
            // handles the answer.
            if (discounted) {
                ToastUtil.showConfirm(dialog.getContext(),
                        dialog.getContext().getString(R.string.pospay_Message1016), 1,
                        new ExitConfirmListener(dialog));
                return;
            }
            // The discount dialog is sized from layoutHeight and receives the remaining amount.
            // OrderDiscountCallback handles the result.
            int h = dialog.layoutHeight / 3 * 2;
            double remain = dialog.needPay - dialog.paidAmount;
            DiscountDialog discountDialog = new DiscountDialog(dialog.getContext(), (int) (h * 0.8f), h, remain);
            discountDialog.callback = new OrderDiscountCallback(dialog);
            discountDialog.show();
            return;
        }
        Toast.makeText(dialog.getContext(), dialog.getContext().getString(R.string.pospay_Message1015),
                Toast.LENGTH_SHORT).show();
    }

    static void payByValueCard(PaymentDialog dialog) {
        // Any IsMemberSavingOpen value other than "N" opens ValueCardPayDialog in mode 0 for the
        // remaining amount. When the parameter is missing it defaults to "N".
        if (PosDatabase.getSysParm("IsMemberSavingOpen", "N").equals("N")) {
            ToastUtil.show(dialog.activity, dialog.activity.getResources().getString(R.string.norecharge), 0);
        } else {
            double remain = dialog.needPay - dialog.paidAmount;
            new ValueCardPayDialog(dialog.activity, dialog.activity, remain, dialog, 0).show();
        }
    }

    static void payByScore(PaymentDialog dialog) {
        double remain = dialog.needPay - dialog.paidAmount;
        // Score paying uses the same dialog in mode 1 and is gated by IsAllowScorePaying, which
        // defaults to "N".
        if (PosDatabase.getSysParm("IsAllowScorePaying", "N").equals("N")) {
            ToastUtil.show(dialog.activity, dialog.activity.getString(R.string.noallowscore), 0);
        } else {
            new ValueCardPayDialog(dialog.activity, dialog.activity, remain, dialog, 1).show();
        }
    }

    static void showOtherPayDialog(PaymentDialog dialog) {
        double remain = dialog.needPay - dialog.paidAmount;
        // The dialog height is 60 percent of the main layout's current height. For example, 1000
        // gives 600.
        int height = (int) (((RelativeLayout) dialog.activity.findViewById(R.id.layoutPosMain)).getHeight() * 0.6);
        new MorePayDialog(dialog.activity, dialog, remain, dialog.activity, height).show();
    }

    static void clearInputFresh(PaymentDialog dialog) {
        dialog.inputFresh = false;
    }

    static void addZeroCashPayment(PaymentDialog dialog) {
        try {
            // Cash falls back to a fixed base currency (rate 1.0, id 1) when no cash payment is
            // configured.
            CurrencyInfo currency = PosDatabase.queryPaymentByCode(PaymentType.Cash.getCode());
            if (currency == null) {
                currency = new CurrencyInfo();
                currency.id = 1L;
                currency.groupId = 0L;
                currency.code = "CAS";
                currency.name = "现金";
                currency.currencyId = 1L;
                currency.currencyCode = "RMB";
                currency.currencyName = "人民币";
                currency.currencyRate = 1.0;
            }
            // Appends a zero cash row numbered after the existing rows. paidAmount and the display
            // are left unchanged, so the caller must refresh.
            int rowcount = dialog.activity.payFlows.size();
            double amount = CommonUtils.roundDecimal(0.0, 2);
            boolean enableChg = dialog.app.isEnabled;
            double rate = currency.currencyRate;
            NotNetPayFlow flow = new NotNetPayFlow();
            flow.rowNo = rowcount + 1;
            flow.payFlag = ChangeType.Pay.ordinal();
            flow.paymentId = currency.id;
            flow.paymentCode = currency.code;
            flow.paymentName = currency.name;
            flow.currencyId = currency.currencyId;
            flow.currencyCode = currency.currencyCode;
            flow.currencyName = currency.currencyName;
            flow.currencyRate = currency.currencyRate;
            flow.billNo = dialog.activity.billNo;
            flow.quantity = 1;
            if (dialog.activity.saleBill.saleWay.getValue() == SaleWay.RETURN.getValue()) {
                flow.payAmount = -1.0 * amount;
                flow.changeAmount = 0.0;
            } else {
                flow.payAmount = amount;
            }
            // The row is added to the list only after the database insert succeeds. A failed
            // insert only shows a toast.
            try {
                PosDatabase.insertPayFlow(flow);
                dialog.activity.payFlows.add(flow);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(dialog.getContext(), e.toString(), 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(dialog.getContext(), e.toString(), 3);
        }
    }

    static void payByCashInput(PaymentDialog dialog) {
        try {
            CurrencyInfo currency = PosDatabase.queryPaymentByCode(PaymentType.Cash.getCode());
            if (currency == null) {
                currency = new CurrencyInfo();
                currency.id = 1L;
                currency.groupId = 0L;
                currency.code = "CAS";
                currency.name = "现金";
                currency.currencyId = 1L;
                currency.currencyCode = "RMB";
                currency.currencyName = "人民币";
                currency.currencyRate = 1.0;
            }
            // Empty input counts as 0.0. addPayment then rejects it with toast 1002 or, if the
            // bill is already paid, just refreshes.
            dialog.addPayment(currency, dialog.inputView.length() == 0 ? 0.0
                    : CommonUtils.parseAmount(dialog.inputView.getText().toString()), "", "", 0L);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(dialog.getContext(), e.toString(), 3);
        }
    }

    static void confirmDeletePayments(PaymentDialog dialog) {
        // YES (the negative button) runs PaymentConfirmListener. NO only closes the prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(dialog.activity);
        String message = dialog.activity.getString(R.string.posmain_warning_delete);
        builder.setTitle(dialog.activity.getString(R.string.app_name)).setMessage(message)
                .setNegativeButton(dialog.activity.getString(R.string.YES), new PaymentConfirmListener(dialog))
                .setPositiveButton(dialog.activity.getString(R.string.NO), null);
        builder.create().show();
    }

    static void markOriginalSaved(PaymentDialog dialog) {
        // Makes the next applyBillDiscount back up the current row values before it changes them.
        dialog.originalSaved = true;
    }

    // sends the bill to the server; without an answer the bill is kept locally
    static void commitBill(PaymentDialog dialog) throws Exception {
        try {
            JSONObject request = new JSONObject();
            JSONObject bill = new JSONObject();
            JSONArray saleFlows = new JSONArray();
            JSONArray payFlows = new JSONArray();
            bill.put("BillNo", dialog.activity.billNo);
            bill.put("ClientCode", PosDatabase.getSysParm("ClientCode", ""));
            bill.put("SaleWay", dialog.activity.saleBill.saleWay.getValue());
            // Return bills send a negated SaleMoney, matching saveBillLocally.
            if (dialog.activity.saleBill.saleWay.getValue() == SaleWay.RETURN.getValue()) {
                bill.put("SaleMoney", dialog.billAmount * -1.0);
            } else {
                bill.put("SaleMoney", dialog.billAmount);
            }
            if (dialog.activity.saleBill.memberInfo.id != 0L) {
                bill.put("HexMemberId", Long.toHexString(dialog.activity.saleBill.memberInfo.id));
            }
            if (dialog.activity.saleBill.sourceBillId > 0L) {
                bill.put("SourceHexId", Long.toHexString(dialog.activity.saleBill.sourceBillId));
            }
            if (dialog.activity.saleBill.sourceBillNo.length() > 0) {
                bill.put("SourceBillNo", dialog.activity.saleBill.sourceBillNo);
            }
            if (dialog.activity.saleBill.cardNo.length() > 0) {
                bill.put("CardNo", dialog.activity.saleBill.cardNo);
            }
            bill.put("IsTakeAway", dialog.activity.saleBill.isTakeAway);
            int saleIndex = 0;
            for (SaleFlow fs : dialog.activity.saleItems) {
                JSONObject item = new JSONObject();
                // Sale rows go out with RowNo shifted by one (stored 0 becomes 1). Pay rows below
                // keep their stored rowNo.
                item.put("RowNo", fs.rowNo + 1);
                item.put("HexItemId", Long.toHexString(fs.itemId));
                item.put("ItemCode", fs.itemCode);
                item.put("OriginalPrice", fs.originalPrice);
                item.put("Price", fs.price);
                item.put("Qty", fs.qty);
                item.put("Amount", fs.amount);
                item.put("DiscountType", fs.discountType.ordinal());
                if (fs.salesmanId != 0L) {
                    item.put("SalesmanId", fs.salesmanId);
                }
                item.put("FlavorAddAmount", fs.flavorAddAmount);
                JSONArray flavors = new JSONArray();
                if (fs.flavorList != null && fs.flavorList.size() != 0) {
                    for (CartItem flavor : fs.flavorList) {
                        JSONObject flavorJson = new JSONObject();
                        flavorJson.put("HexId", Long.toHexString(flavor.id));
                        flavorJson.put("Name", flavor.name);
                        flavorJson.put("Price", flavor.price);
                        flavors.put(flavorJson);
                    }
                }
                // Adds the package's detail rows to the item JSON for package sale rows.
                PosMainActivity.appendPackageDetails(fs, item);
                item.put("FlavorList", flavors);
                saleFlows.put(saleIndex, item);
                saleIndex++;
            }
            bill.put("SaleFlows", saleFlows);
            int payIndex = 0;
            for (NotNetPayFlow flow : dialog.activity.payFlows) {
                // Zero SmallChange rows are left out of the request.
                if (flow.payAmount == 0.0 && flow.payFlag == ChangeType.SmallChange.ordinal()) {
                    continue;
                }
                JSONObject pay = new JSONObject();
                pay.put("RowNo", flow.rowNo);
                pay.put("PayFlag", flow.payFlag);
                pay.put("PaymentId", flow.paymentId);
                pay.put("PaymentCode", flow.paymentCode);
                pay.put("CurrencyId", flow.currencyId);
                pay.put("CurrencyRate", flow.currencyRate);
                // Score rows send the score count held in sequence. payCardNo is also written
                // again by the general check below.
                if (flow.paymentCode.equals("SCO")) {
                    pay.put("PayScore", flow.sequence);
                    pay.put("PayCardNo", flow.payCardNo);
                }
                if (flow.payCardNo.length() > 0) {
                    pay.put("PayCardNo", flow.payCardNo);
                }
                pay.put("PayOrderNo", flow.remark);
                // PayAmt is net of change. For example, payAmount 100 with changeAmount 20 is sent
                // as 80.
                if (flow.changeAmount != 0.0) {
                    pay.put("PayAmt", flow.payAmount - flow.changeAmount);
                } else {
                    pay.put("PayAmt", flow.payAmount);
                }
                payFlows.put(payIndex, pay);
                payIndex++;
            }
            bill.put("PayFlows", payFlows);
            request.put("AppName", dialog.activity.cloudUtil.AppName());
            request.put("PKV", dialog.activity.cloudUtil.PKV());
            request.put("TenantCode", dialog.activity.cloudUtil.RequestTenantCode());
            request.put("SessionKey", dialog.activity.cloudUtil.RequestSessionKey());
            request.put("Bill", bill);
            // A null response makes the bill be saved through NotNetDao. Otherwise the server's
            // OperDate starts printing. A JSONException, including a missing OperDate, also saves
            // locally before it is rethrown as a plain Exception.
            JSONObject response = HttpApi.requestWithTenant(dialog.getContext(), "api/clientbill/commit", request,
                    dialog.handler);
            if (response == null) {
                dialog.saveBillLocally();
            } else {
                dialog.prepareBillForPrint(response.getString("OperDate"));
            }
        } catch (JSONException e) {
            dialog.saveBillLocally();
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }

    public final void calcDiscount() {
        // Every total is rebuilt from activity.saleBill, so this can be called again after the
        // rows change. It needs totalPayText and tvDiscount, so it may run only after onCreate.
        this.discountAmount = 0.0;
        this.billAmount = 0.0;
        this.needPay = 0.0;
        this.billAmount = activity.saleBill.saleMoney;
        this.billAmount = Math.abs(CommonUtils.roundDecimal(this.billAmount, 2));
        // needPay is billAmount after the sale way's small-change rounding. Whatever was rounded
        // away is added to discountAmount at the end.
        this.needPay = CommonUtils.roundSmallChange(activity.saleBill.saleWay,
                billAmount);
        DecimalFormat df = new DecimalFormat();
        df.applyPattern("#,##0.##");
        this.totalPayText.setText(df.format(needPay));
        for (SaleFlow fs : activity.saleItems) {
            // For each discounted row, the undiscounted value is (flavor sum + originalPrice) *
            // qty, rounded. The row's amount and flavorAddAmount are then subtracted. For example,
            // price 10, flavors 2 and qty 3 give 36; with amount 27 and flavor add 6 the discount
            // is 3.
            if (fs.discountType != DiscountType.None) {
                double addAmount = CartManager.sumSelected(fs.flavorList);
                double temp = this.discountAmount;
                this.discountAmount = CommonUtils.roundDecimal(
                        ((addAmount + fs.originalPrice) * fs.qty), 2)
                        - fs.amount - fs.flavorAddAmount + temp;
                // Package rows of type 2 whose price was not changed also count each detail row's
                // selected flavors times qty, minus that row's flavorAddAmount.
                if (fs.type == 2 && !fs.isChangePrice) {
                    for (SaleFlow fs2 : fs.packageDetails) {
                        double addAmount2 = CartManager
                                .sumSelected(fs2.flavorList);
                        temp = this.discountAmount;
                        this.discountAmount = CommonUtils.roundDecimal(
                                addAmount2 * fs2.qty, 2) - fs2.flavorAddAmount + temp;
                    }
                }
            }
        }
        this.discountAmount += (this.billAmount - this.needPay);
        ((TextView) findViewById(R.id.tvDiscount)).setText(String.format("%.2f", this.discountAmount));
    }

    public final void payByBankCard(double dblAmount, String cardNo, String traceNo) {
        try {
            // Needs a configured BankCard payment. The card number is stored as payCardNo and the
            // trace number as the row remark.
            CurrencyInfo currency = PosDatabase.queryPaymentByCode(PaymentType.BankCard.getCode());
            if (currency == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1010), Toast.LENGTH_SHORT).show();
            } else {
                addPayment(currency, dblAmount, cardNo, traceNo, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getContext(), e.toString(), 3);
        }
    }

    public final void sendSaleCode(int saleCode) {
        // Passes the code to the activity as text with TRANS_SALE.
        activity.loadCloudData(saleCode + "", TransType.TRANS_SALE);
    }

    public final void payByPayWayIntent(int payWay, int exComId) {
        try {
            // The amount is sent in cents, rounded to the nearest whole cent.
            float payAmount = (float) (this.needPay - this.paidAmount) * 100;
            Bundle bundle = new Bundle();
            bundle.putInt("amount", Math.round(payAmount));
            bundle.putInt("payway", payWay);
            bundle.putInt("transactionType", 1);
            Intent intent = new Intent("com.jl.pay");
            intent.putExtras(bundle);
            // The request code is exComId. The result is handled through PaymentCallback, which is
            // installed on the activity as payResultCallback.
            activity.startActivityForResult(intent, exComId);
            activity.payResultCallback = new PaymentCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getContext(), getContext().getString(R.string.posmain_Message0037), 3);
        }
    }

    public final void payByPayEx(Activity activity2, String amount) {
        try {
            // amount must already be in cents, and is rounded to the nearest whole cent.
            int transAmount = (int) Math.round(Double.parseDouble(amount));
            Intent intent = new Intent();
            intent.setAction("cn.koolcloud.pos.PayExScreen");
            intent.putExtra("ex_action", "pay"); // 请求动作
            intent.putExtra("transAmount", transAmount + ""); // 交易金额，单位：分
            // Started from the passed activity with the fixed request code 150521. The callback is
            // still installed on this dialog's activity.
            activity2.startActivityForResult(intent, 150521);
            activity.payResultCallback = new PaymentCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getContext(), getContext().getString(R.string.posmain_Message0036), 3);
        }
    }

    public final void pay(CurrencyInfo currencyInfo, double amount) {
        try {
            // Wrapper with no memo, order number or score. Exceptions become a toast.
            addPayment(currencyInfo, amount, "", "", 0);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getContext(), e.toString(), 3);
        }
    }

    public final synchronized void addPayment(CurrencyInfo currency, double orignAmount, String memo, String orderNum, long scores) {
        LogUtil.info("支付--->" + currency.toString() + "\n===payamt: " + orignAmount + "\n===payVoucherNo: " + memo + "\n===orderNo:" + orderNum + "\n===needScore:" + scores);
        // Starts bill queries from the first try again after each payment.
        this.queryIndex = 1;
        try {
            NotNetPayFlow flowForCash = null;

            int rowcount = activity.payFlows.size();

            double amount = CommonUtils.roundDecimal(orignAmount, 2);
            // Once fully paid, a positive amount is refused with toast 1001. Zero or less only
            // refreshes, which reopens the popup if payInProgress was cleared.
            if (this.paidAmount >= this.needPay) {
                if (amount > 0) {
                    Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1001), Toast.LENGTH_LONG).show();
                } else {
                    refreshAmounts(false);
                }
            } else {
                if (amount <= 0.0) {
                    Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1002), Toast.LENGTH_SHORT).show();
                } else {
                    // Change rows are always made in cash, so a missing cash payment stops the
                    // payment before anything is recorded (toast 1003).
                    CurrencyInfo cashCurrency = PosDatabase.queryPaymentByCode(PaymentType.Cash.getCode());
                    if (cashCurrency == null) {
                        Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1003), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // addAmount is the tender converted to base currency. For example, 10 at rate
                    // 6.5 gives 65.00. Any non-base currency forces change handling on, whatever
                    // app.isEnabled says.
                    double addAmount = CommonUtils.roundDecimal(currency.currencyRate * amount, 2);
                    boolean enableChg = app.isEnabled;
                    if (currency.currencyRate != 1.0 && !enableChg) {
                        enableChg = true;
                    }

                    // An overpayment is refused on return bills (toast 1021). On sales it is
                    // refused when the excess exceeds app.progressPercent. For example, needPay
                    // 50, paid 0 and cash 100 give an excess of 50, which is allowed only if
                    // progressPercent is at least 50.
                    double max = this.paidAmount + addAmount;
                    if (max > this.needPay) {

                        if (activity.saleBill.saleWay.getValue() == (SaleWay.RETURN
                                .getValue())) {

                            Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1021), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        double progress = max - this.needPay;

                        if (progress > app.progressPercent) {
                            String ok = String.format(
                                    activity.getString(R.string.pospay_Message1006),
                                    app.progressPercent);
                            Toast.makeText(getContext(), ok, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    double overChgAmount = 0;
                    // With change off, the counted part is capped at the remainder and the rest is
                    // recorded as overChgAmount on the row. For example, needPay 50, paid 30 and
                    // amount 25 give addAmount 20 and overChgAmount 5.
                    if (enableChg || max <= this.needPay) {
                    } else {
                        max = CommonUtils.roundDecimal(this.needPay - this.paidAmount, 2);
                        overChgAmount = addAmount - max;
                        addAmount = max;
                        Log.v("找零", String.format("%.2f", overChgAmount));
                    }

                    // The new paid total includes overChgAmount. In the example above it becomes
                    // 55, above needPay.
                    max = CommonUtils.roundDecimal(this.paidAmount + addAmount + overChgAmount, 2);

                    NotNetPayFlow flow = new NotNetPayFlow();
                    // Row numbers continue from the list size: the pay row first, then the
                    // optional small-change and cash-change rows.
                    flow.rowNo = (++rowcount);

                    flow.payFlag = ChangeType.Pay.ordinal();
                    flow.paymentId = currency.id;
                    flow.paymentCode = currency.code;
                    flow.paymentName = currency.name;
                    flow.currencyId = currency.currencyId;
                    flow.currencyCode = currency.currencyCode;
                    flow.currencyName = currency.currencyName;
                    flow.currencyRate = currency.currencyRate;
                    flow.payCardNo = memo;
                    flow.remark = orderNum;
                    flow.billNo = activity.billNo;
                    flow.quantity = 1;

                    // Score payments store the member code as the card number and the score count
                    // in sequence, as an int.
                    if (scores != 0) {
                        flow.payCardNo = activity.saleBill.memberInfo.memberCode;
                        flow.sequence = (int) scores;
                    }

                    // Return rows are negative and carry no change. Sale rows keep the tender
                    // amount and any overChgAmount.
                    if (activity.saleBill.saleWay.getValue() == SaleWay.RETURN.getValue()) {
                        flow.payAmount = (-1.0 * amount);
                        flow.changeAmount = 0;
                    } else {
                        flow.payAmount = amount;
                        flow.changeAmount = overChgAmount;
                    }

                    NotNetPayFlow flowForSmallChange = null;
                    // When this payment covers the bill and rounding made needPay differ from
                    // billAmount, a SmallChange row records billAmount minus needPay, negated on
                    // returns. For example, 25.37 against 25.30 records 0.07. A missing
                    // SmallChange payment aborts with toast 1004.
                    if (max >= this.needPay && this.needPay != this.billAmount) {
                        CurrencyInfo scCurrency = PosDatabase
                                .queryPaymentByCode(PaymentType.SmallChange.getCode());

                        if (scCurrency == null) {
                            Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1004),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        flowForSmallChange = new NotNetPayFlow();
                        flowForSmallChange.rowNo = (++rowcount);

                        flowForSmallChange.payFlag = 1;
                        flowForSmallChange.paymentId = scCurrency.id;
                        flowForSmallChange.paymentCode = scCurrency.code;
                        flowForSmallChange.paymentName = scCurrency.name;
                        flowForSmallChange.currencyId = scCurrency.currencyId;
                        flowForSmallChange.currencyCode = scCurrency.currencyCode;
                        flowForSmallChange.currencyName = scCurrency.currencyName;
                        flowForSmallChange.currencyRate = 1.0;
                        flowForSmallChange.changeAmount = 0;
                        flowForSmallChange.billNo = activity.billNo;
                        flowForSmallChange.quantity = 1;
                        flowForSmallChange.payAmount = CommonUtils.roundDecimal(
                                this.billAmount - this.needPay, 2);

                        if (activity.saleBill.saleWay.getValue() == SaleWay.RETURN.getValue()) {
                            flowForSmallChange.payAmount *= -1;
                        }
                    }

                    // With change on, an overpayment adds a cash row with payFlag 2 whose amount
                    // is needPay minus the new total. For example, needPay 50 with a total of 100
                    // gives -50.00.
                    if (enableChg && max > this.needPay) {
                        flowForCash = new NotNetPayFlow();
                        flowForCash.rowNo = (++rowcount);

                        flowForCash.payFlag = 2;
                        flowForCash.paymentId = cashCurrency.id;
                        flowForCash.paymentCode = cashCurrency.code;
                        flowForCash.paymentName = cashCurrency.name;
                        flowForCash.currencyId = cashCurrency.currencyId;
                        flowForCash.currencyName = cashCurrency.currencyName;
                        flowForCash.currencyCode = cashCurrency.currencyCode;
                        flowForCash.currencyRate = cashCurrency.currencyRate;
                        flowForCash.billNo = activity.billNo;
                        flowForCash.quantity = 1;
                        flowForCash.payAmount = CommonUtils.roundDecimal(
                                this.needPay - max, 2);
                        flowForCash.changeAmount = 0;
                    }
                    try {
                        // The rows are inserted in order, then the operation log is written. The
                        // in-memory list is appended only after all of these succeed. On failure
                        // the method returns before paidAmount changes.
                        PosDatabase.insertPayFlow(flow);
                        if (flowForSmallChange != null) {
                            PosDatabase.insertPayFlow(flowForSmallChange);
                        }

                        if (flowForCash != null) {
                            PosDatabase.insertPayFlow(flowForCash);
                        }

                        LogUtil.saveOperationLog("付款", activity.billNo,
                                currency.code, amount, 0d,
                                activity.saleBill.memberInfo.memberCode,
                                currency.name, "");

                        activity.payFlows.add(flow);

                        if (flowForSmallChange != null) {
                            activity.payFlows.add(flowForSmallChange);
                        }

                        if (flowForCash != null) {
                            activity.payFlows.add(flowForCash);
                        }
                    } catch (Exception local) {
                        local.printStackTrace();
                        ToastUtil.show(getContext(), local.toString(), 3);
                        return;
                    }

                    // paidAmount is updated and the input cleared. refreshAmounts(false) then
                    // opens the popup if the bill is fully paid.
                    this.paidAmount = max;
                    this.inputBuffer.delete(0, this.inputBuffer.length());
                    this.inputView.setText(this.inputBuffer);

                    refreshAmounts(false);
                }
            }
        } catch (Exception local) {
            local.printStackTrace();
            ToastUtil.show(getContext(), local.toString(), 3);
        }
    }

    public final void prepareBillForPrint(String orderNo) {
        // The parameter is the server's OperDate from commitBill. It is stored as the bill's
        // operation date.
        billInfo.operDate = orderNo;
        savedItems.clear();
        savedPays.clear();
        savedVouchers.clear();
        savedFlows.clear();

        billInfo.billNo = activity.billNo;
        billInfo.saleWay = activity.saleBill.saleWay;
        billInfo.saleMoney = activity.saleBill.saleMoney;
        billInfo.memberInfo.id = activity.saleBill.memberInfo.id;
        billInfo.memberInfo.memberCode = activity.saleBill.memberInfo.memberCode;
        billInfo.memberInfo.memberName = activity.saleBill.memberInfo.memberName;
        billInfo.memberInfo.accountScore = activity.saleBill.memberInfo.accountScore;
        billInfo.memberInfo.balance = activity.saleBill.memberInfo.balance;
        billInfo.cardNo = activity.saleBill.cardNo;
        // With no card number on the sale, the activity's card number is used as is when it is
        // empty, "null" in any case, or exactly 13 characters. Otherwise it gets the same label
        // prefix as the table number in onCreate. For example, "8" becomes label+"8".
        if (TextUtils.isEmpty(billInfo.cardNo) || "".equals(billInfo.cardNo)) {
            if (TextUtils.isEmpty(activity.cardNo) || "null".equalsIgnoreCase(activity.cardNo) || activity.cardNo.length() == 13) {
                billInfo.cardNo = activity.cardNo;
            } else {
                billInfo.cardNo = "牌号:" + activity.cardNo;
            }
        }
        billInfo.isTakeAway = activity.saleBill.isTakeAway;

        // The print lists are snapshots of the activity's sale, pay, fetch and return rows, taken
        // before the activity resets the sale.
        savedItems.addAll(activity.saleItems);
        savedPays.addAll(activity.payFlows);
        savedVouchers.addAll(activity.fetchFlows);
        savedFlows.addAll(activity.returnItems);
        Message msg = new Message();
        // Message 1000 is queued on the dialog's handler, which continues the print flow.
        msg.what = 1000;
        this.handler.sendMessage(msg);
    }

    // covers the payment screen with a popup once the bill is fully paid
    public final void showPayPopup() {
        // Runs once per full payment. Each cover piece is sized from the dialog's current layout:
        // the top strip matches the payment top bar, the left strip reaches the left edge of the
        // payment column, and a block matches the pay info area. The views must already be laid
        // out, or the sizes are zero.
        if (!payInProgress) {
            payInProgress = true;
            View leftParent = findViewById(R.id.layoutPaymentLeftParent);
            View paymentLeft = findViewById(R.id.layoutPaymentLeft);
            View payInfo = findViewById(R.id.ll_pay_infor);
            View paymentTop = findViewById(R.id.ll_layoutPaymentTop);
            View paymentLayout = findViewById(R.id.LinearLayoutPayment);
            View popupView = LayoutInflater.from(activity).inflate(R.layout.popwindow_posmain, null);
            View coverInfoWidth = popupView.findViewById(R.id.l3);
            View coverTop = popupView.findViewById(R.id.l1);
            View coverLeft = popupView.findViewById(R.id.l2);
            View coverInfoHeight = popupView.findViewById(R.id.ll);
            View coverL5 = popupView.findViewById(R.id.l5);
            View coverL4 = popupView.findViewById(R.id.l4);
            ViewGroup.LayoutParams topParams = coverTop.getLayoutParams();
            topParams.height = paymentTop.getHeight();
            coverTop.setLayoutParams(topParams);
            ViewGroup.LayoutParams infoHeightParams = coverInfoHeight.getLayoutParams();
            infoHeightParams.height = payInfo.getHeight();
            coverInfoHeight.setLayoutParams(infoHeightParams);
            ViewGroup.LayoutParams leftParams = coverLeft.getLayoutParams();
            leftParams.width = leftParent.getLeft() + paymentLeft.getLeft();
            coverLeft.setLayoutParams(leftParams);
            ViewGroup.LayoutParams infoWidthParams = coverInfoWidth.getLayoutParams();
            infoWidthParams.width = payInfo.getWidth();
            coverInfoWidth.setLayoutParams(infoWidthParams);
            // The l1, l2, l4 and l5 strips share one CloseClickListener. The popup is placed at
            // the payment layout's top-left corner and resized to cover it exactly.
            popupWindow = new PopupWindow(popupView);
            CloseClickListener popupListener = new CloseClickListener(this);
            coverTop.setOnClickListener(popupListener);
            coverLeft.setOnClickListener(popupListener);
            coverL4.setOnClickListener(popupListener);
            coverL5.setOnClickListener(popupListener);
            popupWindow.showAtLocation((View) findViewById(R.id.LinearLayoutPayment), Gravity.NO_GRAVITY, paymentLayout.getLeft(),
                    paymentLayout.getTop());
            popupWindow.update(paymentLayout.getWidth(), paymentLayout.getHeight());
            // A wait spinner is shown while the NetworkCheckThread runs. onPrintFailed is one path
            // that closes it.
            ProgressUtil.showProgress(getContext(), getContext().getString(R.string.ProgressMessageWait));
            new NetworkCheckThread(this).start();
        }
    }

    public final void payByUnionPay(double amount, String payVoucherNo, String note) {
        try {
            // A payment currency is built on the spot: the name is a fixed prefix plus the note,
            // and the code is "syt-" plus PinyinUtil initials of the note. The voucher number
            // becomes payCardNo.
            PinyinUtil pu = new PinyinUtil();
            CurrencyInfo currency = new CurrencyInfo();
            currency.name = "收银通-" + note;
            currency.code = "syt-" + pu.toInitials(note);
            addPayment(currency, amount, payVoucherNo, "", 0L);
        } catch (Exception localException) {
            localException.printStackTrace();
            ToastUtil.show(getContext(), localException.toString(), 3);
        }
    }

    public final void queryBill(String memo) {
        LogUtil.info(queryIndex + " ===查询单据号----> " + memo);
        // Each query runs on its own BillQueryThread3 with the given memo.
        BillQueryThread3 thread = new BillQueryThread3(this, memo);
        thread.start();
    }

    public final void payByAliPay() {
        CurrencyInfo currency = null;
        try {
            // A failed lookup is treated like a missing AliPay payment, which shows toast 1027.
            // Otherwise PayDialog receives the remaining amount and reports back through
            // AliPayCallback.
            currency = PosDatabase.queryPaymentByCode(PaymentType.AliPay.getCode());
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        if (currency == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1027),
                    Toast.LENGTH_LONG).show();
        } else {
            double payAmount = this.needPay - this.paidAmount;

            PayDialog dialog = new PayDialog(getContext(), activity.saleBill.saleWay,
                    activity.billNo, payAmount, "");
            dialog.resultListener = new AliPayCallback(this);
            dialog.show();
        }
    }

    public final void payByWeChat() {
        CurrencyInfo currency = null;
        try {
            // Same flow as AliPay, with WxPay, toast 10271, WxPayDialog and WxPayCallback.
            currency = PosDatabase.queryPaymentByCode(PaymentType.WxPay.getCode());
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        if (currency == null) {
            Toast.makeText(getContext(),
                    getContext().getString(R.string.pospay_Message10271),
                    Toast.LENGTH_LONG).show();
        } else {
            double payAmount = this.needPay - this.paidAmount;

            WxPayDialog dialog = new WxPayDialog(getContext(),
                    activity.saleBill.saleWay, activity.billNo, payAmount, "");
            dialog.callback = new WxPayCallback(this);
            dialog.show();
        }
    }

    @Override
    public final void dismiss() {
        // Every close that goes through dismiss makes the activity's ll_part1 and ll_part3 panels
        // visible again.
        super.dismiss();
        activity.findViewById(R.id.ll_part1).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ll_part3).setVisibility(View.VISIBLE);
    }

    public final void showKeypadDialog() {
        // A mode 4 DiscountDialog sized from layoutHeight. Its result goes to TableNoCallback.
        int h = layoutHeight / 3 * 2;
        int w = (int) ((h * 0.8f));
        DiscountDialog keypad = new DiscountDialog(getContext(), 4, w, h);
        keypad.callback = new TableNoCallback(this);
        keypad.show();
    }

    public final DiscountDialog createKeypadDialog() {
        // Same dialog as showKeypadDialog, but without a callback and not shown. The caller sets
        // both.
        int h = layoutHeight / 3 * 2;
        int w = (int) ((h * 0.8f));
        return new DiscountDialog(getContext(), 4, w, h);
    }

    public final void showDelayedView() {
        // The paid notice is shown, and AutoCloseRunnable runs on the handler after 2000 ms.
        this.alreadyView.setVisibility(View.VISIBLE);
        handler.postDelayed(new AutoCloseRunnable(this), 2000);
    }

    public final void refreshAll() {
        // Order matters: calcDiscount recomputes needPay before refreshAmounts(true) prefills the
        // input with the new remainder. The member label here joins name and category with "/",
        // while onCreate uses a space.
        activity.refreshSaleViews();
        calcDiscount();
        refreshAmounts(true);
        TextView tvMember = (TextView) findViewById(R.id.tv_member_name);
        if (activity.saleBill.memberInfo != null && !TextUtils.isEmpty(activity.saleBill.memberInfo.memberName)) {
            tvMember.setText(activity.saleBill.memberInfo.memberName + "/" + activity.saleBill.memberInfo.categoryName);
        } else {
            tvMember.setText("");
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature is called before setContentView, as Android requires. The dialog is
        // not cancelable, so only its own buttons close it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_paymoney);
        setCancelable(false);
        this.aliPayText = (TextView) findViewById(R.id.tv_aliapy);
        this.cashText = (TextView) findViewById(R.id.tv_cash);
        this.bankText = (TextView) findViewById(R.id.tv_bank);
        this.cashLayout = findViewById(R.id.ll_cash);
        this.aliPayLayout = findViewById(R.id.ll_aliapy);
        this.bankLayout = findViewById(R.id.ll_bank);
        this.alreadyView = findViewById(R.id.tv_already);
        alreadyPayText = (TextView) findViewById(R.id.tvAlreadyPay);
        toPayText = (TextView) findViewById(R.id.tvToPay);
        tableNumView = (TextView) findViewById(R.id.tv_table_num);
        // The table number is shown only for a non-empty card number of at most 10 characters.
        if (!activity.cardNo.equals("") && activity.cardNo.length() <= 10) {
            tableNumView.setVisibility(View.VISIBLE);
            tableNumView.setText("牌号:" + activity.cardNo);
        }

        if (payType == 0) {
            alreadyPayText.setText(app.getResources().getString(R.string.alreadyback));
            toPayText.setText(app.getResources().getString(R.string.tobeback));
        }

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.LinearLayoutPayment);
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = this.layoutWidth;
        layoutParams.height = this.layoutHeight;
        contentLayout.setLayoutParams(layoutParams);

        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        layoutParams = backLayout.getLayoutParams();
        layoutParams.width = leftWidth;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        backLayout.setLayoutParams(layoutParams);

        LinearLayout layoutPaymentLeft = (LinearLayout) findViewById(R.id.layoutPaymentLeft);
        ViewGroup.LayoutParams paramsLeft = layoutPaymentLeft.getLayoutParams();
        // The left column takes 30 percent of layoutWidth. For example, 1000 gives 300.
        paramsLeft.width = (int) (layoutWidth * 0.3f);
        layoutPaymentLeft.setLayoutParams(paramsLeft);

        Button btnBillDiscount = (Button) findViewById(R.id.btnBillDiscount);
        btnBillDiscount
                .setOnClickListener(new CardPayClickListener(this));
        ImageView aliPayImage = (ImageView) findViewById(R.id.btnAlipay);
        aliPayImage.setOnClickListener(new AliPayClickListener(this));
        ImageView wxImage = (ImageView) findViewById(R.id.btnWxpay);

        // System parameter isbf "1" replaces the WeChat icon with the bank pay icon. The click
        // listener stays the same.
        bankPayMode = PosDatabase.getSysParm("isbf", "0");
        if (bankPayMode.equals("1")) {
            wxImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_bankpay));
        }

        wxImage.setOnClickListener(new WxPayClickListener(this));
        // The activity forwards card-pay events to this dialog through CardPayListener.
        activity.dialogListener = new CardPayListener(this);
        ImageView balacneImage = (ImageView) findViewById(R.id.btnBankCard);
        balacneImage.setOnClickListener(new BalancePayClickListener(this));

        isKoolpos = PosDatabase.getSysParm("isKoolpos", "0");
        if (isKoolpos.equals("1")) {
            aliPayImage.setImageResource(R.drawable.ic_valuecard);
            wxImage.setImageResource(R.drawable.ic_score);
            balacneImage.setImageResource(R.drawable.ic_moresyt);
        }
        View payCancel = findViewById(R.id.btnCancel);
        payCancel.setOnClickListener(new AliPayClickListener2(this));
        this.totalPayText = (TextView) findViewById(R.id.tvTotalNeedPay);
        this.paidText = (TextView) findViewById(R.id.tvTotalPaied);
        this.changeText = (TextView) findViewById(R.id.tvChgAmount);
        this.totalNumText = (TextView) findViewById(R.id.tvTotalNum);
        this.remainText = (TextView) findViewById(R.id.tvTotalRemain);
        this.inputView = (TextView) findViewById(R.id.tvInputView);
        this.inputView.setText("");
        // Shows the activity's total quantity followed by the unit string.
        this.totalNumText.setText(activity.totalQty + getContext().getString(R.string.posmain_food_unit));

        Button buttonDelete = (Button) findViewById(R.id.btnBackspace);
        // A tap on backspace uses BackspaceClickListener3 and a long press uses
        // ClearLongClickListener3.
        buttonDelete.setOnClickListener(new BackspaceClickListener3(this));
        buttonDelete.setOnLongClickListener(new ClearLongClickListener3(this));
        Button buttonNum0 = (Button) findViewById(R.id.buttonNum0);
        Button buttonNum1 = (Button) findViewById(R.id.buttonNum1);
        Button buttonNum2 = (Button) findViewById(R.id.buttonNum2);
        Button buttonNum3 = (Button) findViewById(R.id.buttonNum3);
        Button buttonNum4 = (Button) findViewById(R.id.buttonNum4);
        Button buttonNum5 = (Button) findViewById(R.id.buttonNum5);
        Button buttonNum6 = (Button) findViewById(R.id.buttonNum6);
        Button buttonNum7 = (Button) findViewById(R.id.buttonNum7);
        Button buttonNum8 = (Button) findViewById(R.id.buttonNum8);
        Button buttonNum9 = (Button) findViewById(R.id.buttonNum9);
        Button buttonDot = (Button) findViewById(R.id.buttonDot);

        Button buttonEnter = (Button) findViewById(R.id.buttonSure);

        // One listener serves all digit keys and the dot.
        KeyPressListener keyOnclickListener = new KeyPressListener(this);
        buttonNum0.setOnClickListener(keyOnclickListener);
        buttonNum1.setOnClickListener(keyOnclickListener);
        buttonNum2.setOnClickListener(keyOnclickListener);
        buttonNum3.setOnClickListener(keyOnclickListener);
        buttonNum4.setOnClickListener(keyOnclickListener);
        buttonNum5.setOnClickListener(keyOnclickListener);
        buttonNum6.setOnClickListener(keyOnclickListener);
        buttonNum7.setOnClickListener(keyOnclickListener);
        buttonNum8.setOnClickListener(keyOnclickListener);
        buttonNum9.setOnClickListener(keyOnclickListener);
        buttonDot.setOnClickListener(keyOnclickListener);

        QuickAmountClickListener quickListener = new QuickAmountClickListener(this);
        ApplicationExt app = this.app;
        CommonUtils.logDebug("", "SCREEN_SIZE :%f", app.screenSize);
        // On screens with screenSize below 6 the quick cash amounts are hidden. Their listeners
        // are still attached.
        if (this.app.screenSize < 6) {

            findViewById(R.id.rmb_layout).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_rmb_20).setOnClickListener(quickListener);
        findViewById(R.id.btn_rmb_50).setOnClickListener(quickListener);
        findViewById(R.id.btn_rmb_100).setOnClickListener(quickListener);

        buttonEnter.setOnClickListener(new ConfirmPaymentClickListener(this));

        // calcDiscount must run first, because the sum below and refreshAmounts both depend on
        // needPay.
        calcDiscount();

        // Pay rows already on the bill are summed in base currency, each rounded to 2 places, then
        // made positive for return bills. For example, 10 at rate 6.5 adds 65.
        // refreshAmounts(true) then prefills the remainder without opening the popup.
        for (NotNetPayFlow flow : activity.payFlows) {
            if (flow.payFlag == ChangeType.Pay.ordinal()) {
                paidAmount += CommonUtils.roundDecimal(
                        flow.payAmount * flow.currencyRate, 2);
            }
        }
        paidAmount = Math.abs(paidAmount);
        refreshAmounts(true);

        // Each remaining button gets its own listener with this dialog: btn_all_cancel,
        // btn_tablenum, btn_takeout, btn_free and btn_member.
        Button CancelButton = (Button) findViewById(R.id.btn_all_cancel);
        CancelButton.setOnClickListener(new PrintButtonClickListener(this));

        Button TableNumButton = (Button) findViewById(R.id.btn_tablenum);
        TableNumButton.setOnClickListener(new SubmitClickListener(this));
        Button TionTakeoutButton = (Button) findViewById(R.id.btn_takeout);
        TionTakeoutButton.setOnClickListener(new TableOutToggleListener(this));
        Button freeTypeButton = (Button) findViewById(R.id.btn_free);
        freeTypeButton.setOnClickListener(new CashPayClickListener(this));

        TextView tvMember = (TextView) findViewById(R.id.tv_member_name);
        if (activity.saleBill.memberInfo != null && !TextUtils.isEmpty(activity.saleBill.memberInfo.memberName)) {
            tvMember.setText(activity.saleBill.memberInfo.memberName + " " + activity.saleBill.memberInfo.categoryName);
        }
        findViewById(R.id.btn_member).setOnClickListener(new SettleClickListener(this));
    }
}
