/*
 * A dialog for returning goods from an earlier sale, found by its bill number. A search, either
 * typed or stepped to the previous or next number, checks a shared progress dialog and starts a
 * BillLoader thread that receives this dialog. The saleFlows list is wrapped by the item adapter,
 * and payFlows holds the bill's payments. confirmReturn checks the quantities to return and totals
 * the refund. It then confirms either through a dialog tied to the AliPay code, when the bill has
 * that one payment, or through a cash confirmation. The listeners, threads and handler all receive
 * this dialog to reach its fields.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.alipay.PayDialog;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.print.PrintManager2;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

/**
 * 小票退货。根据单据编号查询销售单明细，可针对销售单的商品进行退货。
 */
public class PosSaleReturnByBillNo extends Dialog implements
        View.OnClickListener {
    /**
     * The context must be a PosMainActivity, or the cast throws. The activity's current bill
     * number is the starting point for previous/next stepping. The lists are created here, before
     * onCreate, so the adapter can wrap saleFlows.
     */
    public PosSaleReturnByBillNo(Context context) {
        super(context, R.style.DialogFloating);
        activity = (PosMainActivity) context;
        billNo = activity.billNo;
        saleBill = new BillInfo();
        returnBill = new BillInfo();
        saleFlows = new ArrayList<SaleFlow>();
        payFlows = new ArrayList<NotNetPayFlow>();
        cancelledItems = new ArrayList();
        selectedFlows = new ArrayList();
        printManager = new PrintManager2();
    }

    private final int modeOne = 10;
    private final int modeTwo = 11;
    private final int modeThree = 12;
    PosMainActivity activity;
    private EditText billNoInput = null;
    BillInfo saleBill;
    BillInfo returnBill;
    TextView infoView;
    ItemReturnAdapter itemAdapter;
    /**
     * Final, so the adapter keeps the same list object; it must be filled and cleared in place
     * rather than replaced.
     */
    final ArrayList saleFlows;
    final ArrayList payFlows;
    TextView amountView = null;
    /**
     * Set by confirmReturn after small-change rounding, then shown in the amount label and the
     * confirmation messages.
     */
    double returnAmount = 0;
    Handler handler = new ReturnBillHandler(this);
    final ArrayList cancelledItems;
    final ArrayList selectedFlows;
    PrintManager2 printManager;
    /**
     * Separate from the text in the input box: previous/next step from this value, while
     * searchBill reads the box.
     */
    private String billNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_posmain_return_by_bill_no);
        this.setCanceledOnTouchOutside(false);
        this.billNoInput = (EditText) this.findViewById(R.id.prbnEtBox);
        this.infoView = (TextView) this.findViewById(R.id.prbnTvBillNo);
        this.amountView = (TextView) this.findViewById(R.id.prbnTvReturnAmount);
        this.findViewById(R.id.prbnBtnPreBillNo).setOnClickListener(this);
        this.findViewById(R.id.prbnBtnNextBillNo).setOnClickListener(this);
        this.findViewById(R.id.prbnBtnReurnOkey).setOnClickListener(this);
        this.findViewById(R.id.prbnBtnReurnAll).setOnClickListener(this);
        this.findViewById(R.id.prbnBtnReturnCancel).setOnClickListener(this);
        this.findViewById(R.id.prbnBtnSearchBillData).setOnClickListener(this);
        this.itemAdapter = new ItemReturnAdapter(this.getContext(), this.saleFlows);
        ((ListView) this.findViewById(R.id.prbnListView)).setAdapter(this.itemAdapter);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        // Sizes the dialog to the display, e.g. 1280x800 pixels gives 1088x576.
        params.width = (int) (ApplicationExt.displayMetrics.widthPixels * 0.85f);
        params.height = (int) (ApplicationExt.displayMetrics.heightPixels * 0.72f);
        super.onWindowAttributesChanged(params);
    }

    /**
     * Blank or whitespace-only input only shows a toast. The local billNo shadows the field, so
     * typing a number does not change where previous/next step from.
     */
    private synchronized void searchBill() {
        infoView.setText("");
        String billNo = this.billNoInput.getText().toString();
        if (billNo.trim().length() == 0) {
            Toast.makeText(this.getContext(),
                    R.string.BillQueryBillNoNotInput, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // ProgressUtil.progressDialog is static, so any progress dialog still showing makes a
        // second tap return silently instead of starting another loader.
        if (ProgressUtil.progressDialog != null) {
            return;
        }
        ProgressUtil.show(this.getContext(), this.getContext().getString(
                R.string.ProgressMessageWait));
        // Loading runs off the UI thread; this method only starts it.
        new BillLoader(this, billNo).start();
    }

    /**
     * Shares the same progress-dialog gate as searchBill, so a refund commit cannot start while a
     * load or another commit shows progress.
     */
    final synchronized void startRefundPay(CurrencyInfo paymentInfo,
                                           double refundAmount, String code) {
        if (ProgressUtil.progressDialog != null) {
            return;
        }
        ProgressUtil.show(this.getContext(), this.getContext().getString(
                R.string.ProgressMessageWait));

        new RefundCommitThread(this, paymentInfo, refundAmount, code).start();
    }

    // 打开支付宝退款窗口
    void showAliPayRefund(double amount, String code) {
        try {
            // With no AliPay payment type configured, only a message is shown. The PayDialog gets
            // the activity's bill number and the absolute amount, so a negative total is passed as
            // positive. Its result goes to RefundPayCallback along with the payment type.
            CurrencyInfo paymentInfo = PosDatabase.queryPaymentByCode(PaymentType.AliPay
                    .getCode());
            if (paymentInfo == null) {
                Toast.makeText(this.getContext(),
                        this.getContext().getString(
                                R.string.pospay_Message1027),
                        Toast.LENGTH_LONG).show();
            } else {
                PayDialog aliPayDialog = new PayDialog(this.getContext(),
                        SaleWay.RETURN, this.activity.billNo, Math.abs(amount), code);
                aliPayDialog.resultCallback = new RefundPayCallback(this, paymentInfo);
                aliPayDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this.getContext(), e.getMessage(), 3);
        }
    }

    /**
     * returnMode true means return everything still returnable; false uses the currentReturnQty
     * values already on each line. Only bills whose saleWay is SALE can be returned.
     */
    private synchronized void confirmReturn(boolean returnMode) {
        try {

            if (saleBill.saleWay.getCode() != SaleWay.SALE.getCode()) {
                String errorMessage = this.getContext().getString(
                        R.string.BillRetrunMessage003);
                Toast.makeText(this.getContext(), errorMessage,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            SaleFlow saleFlow = null;
            double refundAmount = 0;
            // Remaining quantity is qty - returnQty. A line asking for more aborts with its
            // 1-based row number and name; lines at zero or below are skipped. Example: qty 3,
            // returnQty 1, price 2.50 in return-all gives currentReturnQty 2 and adds 5.00.
            for (int i = 0; i < this.saleFlows.size(); i++) {
                saleFlow = (SaleFlow) this.saleFlows.get(i);
                if (returnMode) {
                    saleFlow.currentReturnQty = saleFlow.qty
                            - saleFlow.returnQty;
                }
                if (saleFlow.currentReturnQty > saleFlow.qty
                        - saleFlow.returnQty) {
                    String message = this.getContext().getString(
                            R.string.BillRetrunMessage005);
                    Toast.makeText(this.getContext(),
                            String.format(message, i + 1, saleFlow.itemName),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (saleFlow.currentReturnQty <= 0) {
                    continue;
                }

                refundAmount += CommonUtils.roundDecimal(saleFlow.currentReturnQty
                        * saleFlow.price, 2);
            }

            // A zero total means no line was selected for return.
            if (refundAmount == 0) {
                Toast.makeText(
                        this.getContext(),
                        this.getContext().getString(
                                R.string.BillRetrunMessage001),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            refundAmount = CommonUtils
                    .roundSmallChange(SaleWay.RETURN, refundAmount);
            this.returnAmount = refundAmount;

            // Only return-all changed the line quantities here, so only then are the list and
            // amount label refreshed.
            if (returnMode) {
                this.itemAdapter.notifyDataSetChanged();
                this.amountView.setText(String.valueOf(this.returnAmount));
            }

            boolean halfReturnMode = false;// 半退支付标志
            // The AliPay path is taken only when the bill has exactly one payment and its
            // payCardNo equals the AliPay code.
            if (this.payFlows.size() == 1
                    && ((NotNetPayFlow) this.payFlows.get(0)).payCardNo
                    .equalsIgnoreCase(PaymentType.AliPay.getCode())) {
                halfReturnMode = true;
            }

            String remarkCode = "";
            if (halfReturnMode) {
                // The code is the remark text before the first '-', which needs at least one
                // character first. "ABC-123" gives "ABC"; "-123" or a remark with no dash shows
                // message 007 and stops.
                String remark = ((NotNetPayFlow) this.payFlows.get(0)).remark;
                int flag = remark.indexOf("-");
                if (flag > 0) {
                    remarkCode = remark.substring(0, flag);
                } else {
                    Toast.makeText(
                            this.getContext(),
                            this.getContext().getString(
                                    R.string.BillRetrunMessage007),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // The small-change payment type must exist on both paths. paymentInfo is overwritten
            // below, so this lookup serves only as that check.
            CurrencyInfo paymentInfo = PosDatabase
                    .queryPaymentByCode(PaymentType.SmallChange.getCode());
            if (paymentInfo == null) {
                Toast.makeText(
                        this.getContext(),
                        this.getContext().getString(
                                R.string.pospay_Message1004),
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (halfReturnMode) {

                // AliPay must be configured, but it is the cash payment type that goes to
                // ReturnConfirmListener. The digit listener carries the remark code.
                paymentInfo = PosDatabase.queryPaymentByCode(PaymentType.AliPay
                        .getCode());
                if (paymentInfo == null) {
                    Toast.makeText(this.getContext(),
                            this.getContext().getString(
                                    R.string.pospay_Message1027),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                paymentInfo = PosDatabase.queryPaymentByCode(PaymentType.Cash
                        .getCode());
                if (paymentInfo == null) {
                    Toast.makeText(this.getContext(),
                            this.getContext().getString(
                                    R.string.pospay_Message1003),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                String message = this.getContext().getString(
                        R.string.BillRetrunMessage006);
                message = String.format(message, String.valueOf(returnAmount));
                ToastUtil.show(this.getContext(), message,
                        new DialogCancelListener2(this),
                        new ReturnConfirmListener(this, paymentInfo),
                        new DialogDigitClickListener(this, remarkCode));

                return;
            }

            // In the ordinary path, the refund is confirmed against the cash payment type.
            paymentInfo = PosDatabase.queryPaymentByCode(PaymentType.Cash
                    .getCode());
            if (paymentInfo == null) {
                Toast.makeText(this.getContext(),
                        this.getContext().getString(R.string.pospay_Message1003),
                        Toast.LENGTH_LONG).show();
                return;
            }

            String message = this.getContext().getString(
                    R.string.BillRetrunMessage002);
            message = String.format(message, String.valueOf(returnAmount));
            ToastUtil.show(this.getContext(), message, Toast.LENGTH_LONG,
                    new PayConfirmClickListener(this, paymentInfo));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this.getContext(), e.toString(), 3);
        }
    }

    /**
     * Lets the helper classes redraw the list after changing line data.
     */
    void refreshItemList() {
        this.itemAdapter.notifyDataSetChanged();
    }

    // 清空当前查询到的单据数据
    void clearBillData() {
        // Both lists are emptied before notifying, so the list view never shows stale rows.
        this.saleFlows.clear();
        this.payFlows.clear();
        this.itemAdapter.notifyDataSetChanged();
        this.cancelledItems.clear();
        this.selectedFlows.clear();
        this.amountView.setText("");
        this.infoView.setText("");
    }

    void startReturnBillThread() {
        new ReturnBillThread(this).start();
    }

    @Override
    public void onClick(View view) {
        // Every registered view must be a TextView or subclass, such as a Button, for this cast.
        switch (((TextView) view).getId()) {
            case R.id.prbnBtnSearchBillData:
                this.searchBill();
                break;
            case R.id.prbnBtnPreBillNo:// 查询前一张票
                // A stepped number must be exactly 21 characters, with the last four as a
                // sequence. Previous only decrements above 1, e.g. "...0012" becomes "...0011",
                // and stops at 0001.
                if (TextUtils.isEmpty(this.billNo) || this.billNo.length() != 21) {
                    Toast.makeText(this.getContext(),
                            R.string.BillRetrunMessage008,
                            Toast.LENGTH_SHORT).show();
                } else {
                    int sequence = CommonUtils.parseIntSafe(this.billNo
                            .substring(this.billNo.length() - 4));
                    if (sequence > 1) {
                        this.billNo = this.billNo.substring(0, this.billNo
                                .length() - 4)
                                + String.format("%04d", sequence - 1);
                        // The stepped number is written to the input box because searchBill reads
                        // the box, not the field. The cursor is moved to the end.
                        this.billNoInput.setText(this.billNo);
                        this.billNoInput.setSelection(this.billNoInput.length());
                        this.searchBill();
                    }
                }
                break;
            case R.id.prbnBtnNextBillNo:// 查询后一张票
                if (TextUtils.isEmpty(this.billNo) || this.billNo.length() != 21) {
                    Toast.makeText(this.getContext(),
                            R.string.BillRetrunMessage008,
                            Toast.LENGTH_SHORT).show();
                } else {
                    int sequence = CommonUtils.parseIntSafe(this.billNo
                            .substring(this.billNo.length() - 4));
                    // Next has no upper bound. 9999 becomes "10000", which makes the number 22
                    // characters, after which both buttons show message 008.
                    this.billNo = this.billNo.substring(0,
                            this.billNo.length() - 4)
                            + String.format("%04d", sequence + 1);
                    this.billNoInput.setText(this.billNo);
                    this.billNoInput.setSelection(this.billNoInput.length());
                    this.searchBill();
                }
                break;
            case R.id.prbnBtnReurnOkey:
                // Partial return uses the quantities already set on each line.
                this.confirmReturn(false);
                break;
            case R.id.prbnBtnReurnAll:
                // Return-all sets every line to its remaining quantity first.
                this.confirmReturn(true);
                break;
            case R.id.prbnBtnReturnCancel:
                this.dismiss();
                break;
        }
    }

}
