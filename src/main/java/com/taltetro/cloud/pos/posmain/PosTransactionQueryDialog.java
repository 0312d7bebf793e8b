/*
 * Lists bills for a bill number and a date range, shows the chosen bill's lines and payments,
 * reprints it and sends refunds to the server. Searches and detail loads show a progress indicator
 * and then run on worker threads given this dialog, while print results and the refund result come
 * back as messages to the handler built on this dialog. A refund runs from refund through a grant
 * check and a payment-type check to showRefundDialog, whose positive button gets this dialog and
 * the bill. confirmRefund starts CardAuthThread, and submitRefund edits the bill and commits it.
 * The fields bills, selectedIndex, selectedBill, beginTime and endTime are shared by the click
 * handlers, listeners and threads. onCreate must run before any click, because it finds the views,
 * builds the lists and adapters and starts the first search for today.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.customview.DateRangePickerDialog;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.CartItem;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.print.JieBaoPrinter;
import com.taltetro.cloud.pos.print.PrintManager2;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单据查询页面
 */
public final class PosTransactionQueryDialog extends Dialog implements View.OnClickListener {

    /**
     * Both adapters are built in onCreate over the bills and details lists, so whatever those
     * lists hold is what the two list views show.
     */
    TransactionLeftAdapter billAdapter;
    TransactionRightAdapter detailAdapter;

    /**
     * Raw lists whose bill elements onClick casts to BillInfo. selectedIndex indexes bills.
     */
    ArrayList bills;//单据
    ArrayList details;//单据明细

    ListView billListView;
    private ListView detailListView;

    public EditText billNoEdit;

    private Button dateButton;//选择日期按钮
    private Button backButton;//返回
    private Button refundButton;//退款按钮
    private Button printButton;//打印按钮
    private Button searchButton;//查询按钮


    TextView cashierText;//收银员
    TextView memberText;//会员

    TextView totalPriceText;//总价
    TextView totalQtyText;//总数

    TextView refundReasonText;//退款文本
    TextView eachPaymentText;//每笔支付文字描述

    View memberLayout;//会员layout，可控制显隐
    View refundReasonLayout;//退款layout

    EditText refundReasonEdit;//退款原因

    /**
     * Set in onCreate to the start and end of today by appending " 00:00:00" and " 23:59:59" to
     * the formatted date. The search button sends whatever these hold at click time.
     */
    String beginTime;
    String endTime;

    /**
     * refund and the print button read this without a null check, so it must be set before either
     * runs.
     */
    BillInfo selectedBill;//选中的单据

    /**
     * what codes that printBill posts to the handler, on success and on failure.
     */
    private final int msgPrintSuccess = 11;
    private final int msgPrintFailure = 12;

    private ApplicationExt app = null;
    private Context context;

    /**
     * -1 means no bill is chosen. The refund and print buttons refuse to act while this is
     * negative or bills is empty.
     */
    int selectedIndex = -1;
    /**
     * After submitRefund this is the same object that was passed in, not a copy, so its edits show
     * wherever that bill is referenced.
     */
    BillInfo refundBill;//退款的单据
    PrintManager2 printHelper = new PrintManager2();

    PosMainActivity mainActivity;
    //主线程handler
    Handler handler = new PosMainHandler3(this);

    /**
     * width and height are only stored here. onCreate sizes the root layout to 95% of them, for
     * example 1280 x 800 gives 1216 x 760.
     */
    public PosTransactionQueryDialog(Context context, ApplicationExt appExt, PosMainActivity mainActivity, int width, int height) {
        super(context,R.style.DialogFloating);
        dialogWidth = width;
        dialogHeight = height;
        this.mainActivity = mainActivity;
        this.app = appExt;
        this.context = context;
    }

    /**
     * Builds the JSON for one package child row with the same keys that submitRefund writes for a
     * main row, minus PackageDetails. A null or empty flavor list gives an empty FlavorList array.
     * Flavor ids are sent as hex, so id 255 becomes "ff". DiscountType is sent as the enum
     * ordinal, so reordering that enum changes the number sent.
     */
    private static JSONObject itemToJson(SaleFlow item) throws JSONException {
        JSONObject itemJson = new JSONObject();
        itemJson.put("HexId", item.hexId);
        itemJson.put("RowNo", item.rowNo);
        itemJson.put("HexItemId", item.hexItemId);
        itemJson.put("OriginalPrice", item.originalPrice);
        itemJson.put("Price", item.price);
        itemJson.put("Qty", item.qty);
        itemJson.put("FlavorAddAmount", item.flavorAddAmount);

        JSONArray flavorListJson = new JSONArray();
        if (item.flavorList != null && item.flavorList.size() > 0) {
            for (CartItem fl : item.flavorList) {
                JSONObject flJson = new JSONObject();
                flJson.put("HexId", Long.toHexString(fl.id));
                flJson.put("Name", fl.name);
                flJson.put("Price", fl.price);
                flavorListJson.put(flJson);
            }
        }
        itemJson.put("FlavorList", flavorListJson);

        itemJson.put("PackageItemId", item.packageItemId);
        itemJson.put("Amount", item.amount);
        itemJson.put("DiscountType", item.discountType.ordinal());
        itemJson.put("ItemSaleType", item.type);//1:parent item;2:child item
        itemJson.put("ItemCode", item.itemCode);
        itemJson.put("ItemName", item.itemName);
        itemJson.put("CategoryId", item.categoryId);
        return itemJson;
    }

    //退款弹出窗口
    void showRefundDialog(BillInfo selectedBill) {
        // The builder uses mainActivity as its context. Each call replaces the refundReasonEdit
        // field, so the field always points at the input of the newest refund dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle("退款操作");
        View v = getLayoutInflater().inflate(R.layout.posmain_transactionquery_dialog_refund, null);
        refundReasonEdit = (EditText) v.findViewById(R.id.editTextRefundReason);
        builder.setView(v);
        builder.setNegativeButton(
                "取消",
                new RefundCancelListener(this));
        builder.setPositiveButton(
                "退款",
                new RefundPayClickListener(this,selectedBill));

        AlertDialog dlg = builder.create();

        // Touching outside does not close it, so only the two buttons end the dialog.
        dlg.setCanceledOnTouchOutside(false);
        dlg.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dlg.show();
    }


    //打印单据小票
    void printBill(BillInfo bill,boolean isReprint) {
        //9:佳博热敏打印机
        int printer = CommonUtils.parseIntSafe(PosDatabase.getSysParm("UsePrinter", "0"));
        // UsePrinter defaults to "0". Only value 9 prints on the calling thread; every other value
        // hands the bill and reprint flag to PaymentThread.
        if(printer==9){
            JieBaoPrinter payPrinter = new JieBaoPrinter(mainActivity);
            try{
                // The printed amount is saleMoney minus the absolute value of the first
                // SmallChange pay flow, then made positive. For example, saleMoney 100 with a
                // small change flow of -0.5 prints 99.5.
                double payAmount = bill.saleMoney;
                for(NotNetPayFlow flow:bill.payFlowList){
                    if(flow.paymentCode.equalsIgnoreCase(PaymentType.SmallChange.getCode())){
                        payAmount -= Math.abs(flow.payAmount);
                        break;
                    }
                }
                payPrinter.reprintFlag = isReprint;
                payPrinter.payAmount = Math.abs(payAmount);
                payPrinter.printBillFull(bill, bill.saleFlowList, bill.payFlowList);
                // Success is posted only when printBillFull returns normally. Any exception posts
                // msgPrintFailure with the exception text as obj.
                Message msgPrint = Message.obtain();
                msgPrint.what = msgPrintSuccess;
                handler.sendMessage(msgPrint);
            }catch (Exception e){
                e.printStackTrace();
                Message msgPrint = handler.obtainMessage();
                msgPrint.what = msgPrintFailure;
                msgPrint.obj = e.toString();
                handler.sendMessage(msgPrint);
            }

        }else{
            new PaymentThread(this,bill,isReprint).start();
        }

    }

    private int dialogWidth;
    private int dialogHeight;

    //查询单据明细
    void queryBillDetail(String billId) {
        // A null or empty id does nothing: no progress indicator and no thread.
        if (!TextUtils.isEmpty(billId)) {
            ProgressUtil.showProgress(getContext(), getContext().getString(R.string.ProgressMessageWait));
            new BillQueryThread4(this, billId).start();
        }
    }

    /**
     * 查询单据
     *
     * @param billNo    单号
     * @param beginTime 开始时间
     * @param endTime   结束时间
     */
    synchronized void searchBills(String billNo, String beginTime, String endTime) {
        // Synchronized on the dialog. The progress indicator is shown before the query thread
        // starts, and the thread gets the given number and range.
        ProgressUtil.showProgress(getContext(), getContext().getString(R.string.ProgressMessageWait));
        new BillListQueryThread(this, billNo, beginTime, endTime).start();
    }


    /**
     * checkGrant is the result of the caller's permission check. When it is false, a grant prompt
     * for PosRight.Refund is shown with a RefreshAction on this dialog. When it is true, the
     * payment types decide which prompt comes next.
     */
    void refund(boolean checkGrant) {
        if (checkGrant) {
            boolean isNeedCheck =true;
            // On the 8916 model the payment-code check is skipped. A bill with more than one pay
            // flow is refused with a message, and any other bill goes straight to the reason
            // dialog.
            if(PosMainActivity.isModel8916()){
                isNeedCheck = false;
                if(selectedBill.payFlowList.size()>1){
                    //8916专用，多种支付方式不予退款
                    ToastUtil.showMessage(mainActivity,"检测到多种付款方式，无法退款",null);
                }else{
                    //单种
                    showRefundDialog(selectedBill);
                }
            }
            if(isNeedCheck){
                // Pay codes are joined with "-", for example "CASH-WX-", and WX, ZFB and SH are
                // matched as substrings of that string, not as whole codes. A match shows a
                // confirm prompt whose OK runs CashConfirmListener instead of opening the reason
                // dialog.
                StringBuilder payFlowSb = new StringBuilder();
                for (int i = 0; i < selectedBill.payFlowList.size(); i++) {
                    final NotNetPayFlow flow = selectedBill.payFlowList.get(i);
                    payFlowSb.append(flow.paymentCode + "-");
                }
                if (payFlowSb.toString().contains("WX") || payFlowSb.toString().contains("ZFB")||payFlowSb.toString().contains("SH")) {
                    ToastUtil.showMessage(mainActivity,
                            getContext().getString(R.string.refund_tips),
                            Toast.LENGTH_SHORT,
                            new NoOpClickListener2(this),
                            getContext().getString(R.string.CANCEL),
                            new CashConfirmListener(this),
                            getContext().getString(R.string.OK));
                } else {
                    showRefundDialog(selectedBill);
                }
            }
        } else {
            CommonUtils.showGrantMessage(context, R.string.grant_title_016,
                    PosRight.Refund, new RefreshAction(this));
        }
    }

    /**
     * 调用JL支付退款
     *
     * @param billInfo
     * @param qty
     * @param payType  支付方式标识
     * @param reqCode  请求码
     */
    protected final void refundByJlPay(BillInfo billInfo, double qty, int payType, int reqCode) {
        try {
            // Only the first pay flow's card number is used. If it contains "JL" anywhere, its
            // first two characters are dropped, so "JL000123" becomes "000123", which is sent as
            // voucher 123. A non-numeric rest, or one outside the int range, shows message 0038.
            // An empty pay flow list or a null card number shows message 0037.
            String s = billInfo.payFlowList.get(0).payCardNo;
            if (s.contains("JL")) {
                s = s.substring(2);//去掉JL前缀
            }
            int Type_payType = Integer.valueOf(s);//原凭证号
            Bundle dataBundle = new Bundle();
            // The cents are rounded rather than truncated. For example, a qty of 0.29 times 100 is
            // 28.999999999999996, so 29 is sent.
            dataBundle.putInt("amount", (int) Math.round(qty * 100));
            dataBundle.putInt("payway", payType);
            dataBundle.putInt("transactionType", 2);
            dataBundle.putInt("orgvoucherno", Type_payType);

            // The request carries the amount in cents, the pay way, transaction type 2 and the
            // original voucher number. The result callback, bound to this dialog and the bill, is
            // stored on mainActivity.otherPayCallback.
            Intent payIntent = new Intent("com.jl.pay");
            payIntent.putExtras(dataBundle);
            mainActivity.startActivityForResult(payIntent, reqCode);
            mainActivity.otherPayCallback = new RefundCallback(this, billInfo);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtil.showMessage(
                    getContext(),
                    getContext().getString(R.string.posmain_Message0038),
                    3);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(
                    getContext(),
                    getContext().getString(R.string.posmain_Message0037),
                    3);
        }
    }

    /**
     * The reason field and the bill go to a new thread, so the caller does not wait for the work
     * it does.
     */
    public final void confirmRefund(BillInfo selectedBill, EditText refundReasonEdit) {
        new CardAuthThread(this, refundReasonEdit, selectedBill).start();
    }

    /**
     * 提交退款的单据
     */
    protected final void submitRefund(String SourceBillNo, BillInfo billInfo, String returnReason) {
        Log.i("PosTransactionQueryDialog", "退款原因：" + returnReason);
        // This edits the passed bill in place: its sign, sale way, operator, date and sale rows
        // change before the request is sent, and they stay changed even when the server rejects
        // it. Pay amounts and the child rows change only after the server accepts it.
        refundBill = billInfo;
        // The number passed in replaces billNo. The old hexId becomes hexSourceBillId and is also
        // sent again as HexId.
        refundBill.billNo = SourceBillNo;//
        refundBill.returnReason = returnReason;
        refundBill.hexSourceBillId = refundBill.hexId;//原Id
        refundBill.saleWay = SaleWay.RETURN;//退款单
        // Abs then negate keeps the result negative whatever the sign, so 58.5 and -58.5 both
        // become -58.5. The row qty, amount and flavorAddAmount below are handled the same way.
        refundBill.saleMoney = Math.abs(refundBill.saleMoney) * -1;
        //获取全局变量中的用户登录名
        ApplicationExt ext = (ApplicationExt) mainActivity.getApplicationContext();
        refundBill.operatorCode = ext.username;
        String[] str = DateUtil.dateParts("GMT+08:00");
        refundBill.operDate = str[0] + " " + str[1];//日期加时间
        for (int i = 0; i < refundBill.saleFlowList.size(); i++) {
            SaleFlow sf = refundBill.saleFlowList.get(i);
            refundBill.saleFlowList.get(i).qty = Math.abs(sf.qty) * -1;//数量
            refundBill.saleFlowList.get(i).amount = Math.abs(sf.amount) * -1;//金额
            refundBill.saleFlowList.get(i).flavorAddAmount = Math.abs(sf.flavorAddAmount) * -1;//加价
        }
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonDataRequest = new JSONObject();//构建data
        JSONArray flowRequestArray = new JSONArray();
        JSONArray payRequestArray = new JSONArray();

        try {
            //---云接口标准入参开始
            jsonRequest.put("AppName", mainActivity.cloudUtil.AppName());
            jsonRequest.put("PKV", mainActivity.cloudUtil.PKV());
            jsonRequest.put("TenantCode", mainActivity.cloudUtil.RequestTenantCode());
            jsonRequest.put("SessionKey", mainActivity.cloudUtil.RequestSessionKey());
            //---云接口标准入参结束
            jsonDataRequest.put("BillNo", refundBill.billNo);
            jsonDataRequest.put("HexSourceBillId", refundBill.hexSourceBillId);
            jsonDataRequest.put("HexId", refundBill.hexId);
            jsonDataRequest.put("ClientCode", PosDatabase.getSysParm("ClientCode", ""));//客户代码
            jsonDataRequest.put("SaleWay", refundBill.saleWay.ordinal());
            jsonDataRequest.put("SaleMoney", refundBill.saleMoney);
            //会员信息
            jsonDataRequest.put("HexMemberId", refundBill.memberInfo.hexMemberId);//原单会员id
            jsonDataRequest.put("MemberCode", refundBill.memberInfo.memberCode);
            jsonDataRequest.put("CardNo", refundBill.cardNo);
            jsonDataRequest.put("RemainScore", refundBill.memberInfo.accountScore);//会员剩余积分
            jsonDataRequest.put("SavingRemainAmt", refundBill.memberInfo.balance);//会员储值金额

            jsonDataRequest.put("IsTakeAway", refundBill.isTakeAway);
            jsonDataRequest.put("OperatorCode", refundBill.operatorCode);
            jsonDataRequest.put("OperDate", refundBill.operDate);
            jsonDataRequest.put("ReturnReason", refundBill.returnReason);

            //遍历销售流水
            for (int j = 0; j < refundBill.saleFlowList.size(); j++) {
                JSONObject flowRequestObject = new JSONObject();
                SaleFlow flow = refundBill.saleFlowList.get(j);
                flowRequestObject.put("HexId", flow.hexId);
                flowRequestObject.put("RowNo", flow.rowNo);
                flowRequestObject.put("HexItemId", flow.hexItemId);
                flowRequestObject.put("OriginalPrice", flow.originalPrice);
                flowRequestObject.put("Price", flow.price);
                flowRequestObject.put("Qty", flow.qty);
                flowRequestObject.put("FlavorAddAmount", flow.flavorAddAmount);
                JSONArray flavorListArray = new JSONArray();
                if (flow.flavorList != null && flow.flavorList.size() > 0) {
                    for (CartItem fl : flow.flavorList) {
                        JSONObject flJson = new JSONObject();
                        flJson.put("HexId", Long.toHexString(fl.id));
                        flJson.put("Name", fl.name);
                        flJson.put("Price", fl.price);
                        flavorListArray.put(flJson);
                    }
                }
                flowRequestObject.put("FlavorList", flavorListArray);
                flowRequestObject.put("PackageItemId", flow.packageItemId);
                flowRequestObject.put("Amount", flow.amount);
                flowRequestObject.put("DiscountType", flow.discountType.ordinal());
                flowRequestObject.put("ItemSaleType", flow.type);
                flowRequestObject.put("ItemCode", flow.itemCode);
                flowRequestObject.put("ItemName", flow.itemName);
                flowRequestObject.put("CategoryId", flow.categoryId);
                //如果是套餐
                if (flow.type == 1) {
                    JSONArray detailListArray = new JSONArray();
                    List<SaleFlow> packageList = new ArrayList<>();
                    for (SaleFlow s : refundBill.saleFlowList) {//套餐子项
                        String packageId = Long.toHexString(s.packageItemId);
                        if (s.type == 2 && flow.hexItemId.equals(packageId)) {
                            JSONObject detailObject = itemToJson(s);
                            detailListArray.put(detailObject);
                            boolean isContains = true;
                            for (SaleFlow sd : packageList) {
                                if (sd.itemName.equals(s.itemName)) {
                                    isContains = false;
                                    break;
                                }
                            }
                            if (isContains) {
                                packageList.add(s);
                            }
                        }
                    }
                    flowRequestObject.put("PackageDetails", detailListArray);
                    refundBill.saleFlowList.get(j).packageDetails = packageList;
                } else if (flow.type == 2) {
                    // Children are skipped here, so they reach the server only nested under their
                    // parent. Rows of any other type are sent flat.
                    continue;//套餐子项
                }

                flowRequestArray.put(flowRequestObject);
            }
            jsonDataRequest.put("SaleFlows", flowRequestArray);
            //遍历支付流水
            int size = refundBill.payFlowList.size();
            for (int i = 0; i < size; i++) {
                JSONObject payObj = new JSONObject();
                NotNetPayFlow payFlow = refundBill.payFlowList.get(i);
                payObj.put("RowNo", payFlow.rowNo);
                payObj.put("PayFlag", payFlow.payFlag);
                payObj.put("PaymentCode", payFlow.paymentId);
                payObj.put("CurrencyId", payFlow.currencyId);
                payObj.put("CurrencyRate", payFlow.currencyRate);
                // Pay amounts are negated only in the request here. The stored values are negated
                // after the server accepts the refund, so a pay flow of 20 is sent as -20 and is
                // then kept as -20.
                payObj.put("PayAmt", payFlow.payAmount * -1);
                payObj.put("PayCardNo", payFlow.payCardNo);
                payObj.put("payScore", payFlow.sequence);
                payObj.put("PaymentCode", payFlow.paymentCode);
                payObj.put("PaymentName", payFlow.paymentName);
                payObj.put("CurrencyName", payFlow.currencyName);
                payObj.put("PaymentId", payFlow.paymentId);
                payRequestArray.put(payObj);
            }
            jsonDataRequest.put("PayFlows", payRequestArray);
            jsonRequest.put("Bill", jsonDataRequest);
            // Blocks until the commit request returns a response or null.
            JSONObject jsonResponse = HttpApi.requestWithTenant(mainActivity, "api/clientbill/commit", jsonRequest, handler);

            Log.i("PosTransactionQueryDialog", "===jsonResponse = " + jsonResponse);
            // Success means a Code of "0". A null response or any other code returns with no
            // message. A response with no Code makes getString throw, and that is only printed in
            // the catch below.
            if (jsonResponse != null && "0".equals(jsonResponse.getString("Code"))) {
                Log.i("PosTransactionQueryDialog", "退款成功");
            } else {
                return;
            }
            for (int i = 0; i < refundBill.payFlowList.size(); i++) {
                NotNetPayFlow payFlow = refundBill.payFlowList.get(i);
                refundBill.payFlowList.get(i).payAmount = payFlow.payAmount * -1;//金额
            }
            // The child rows are dropped only after the server accepts the refund, because the
            // loop above scans the full list to find each parent's children.
            List<SaleFlow> saleFlows = new ArrayList<>();
            for (int srcIndex = 0; srcIndex < refundBill.saleFlowList.size(); srcIndex++) {//总体流水
                SaleFlow flow = refundBill.saleFlowList.get(srcIndex);
                if (flow.type != 2) {//非套餐子项
                    saleFlows.add(flow);
                }
            }
            refundBill.saleFlowList.clear();
            refundBill.saleFlowList.addAll(saleFlows);
            // On success, what 1000 with arg1 200 goes to the handler.
            Message msg = Message.obtain();
            msg.arg1 = 200;
            msg.what = 1000;
            handler.sendMessage(msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void onClick(View v) {
        // Clicks that come too soon after the last one are dropped before any button is handled.
        if (ClickGuard.isTooFast()) return;
        switch (v.getId()) {
            case R.id.btnDate_posmain_transactionquery_dialog:
                // The range picker opens on today's date, and its listener gets this dialog.
                final Calendar calendar = Calendar.getInstance();
                DateRangePickerDialog dialog = new DateRangePickerDialog(mainActivity, new DatePickedListener(this), calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.btnSearch_posmain_transactionquery_dialog:
                // An empty bill number still searches, using the stored range.
                String billNo = billNoEdit.getText().toString();
                searchBills(billNo, beginTime, endTime);
                break;
            case R.id.btnRefund_transReturn_posmain_transactionquery_dialog://按单退款
                if (selectedIndex >= 0 && bills.size() != 0) {
                    BillInfo temp = (BillInfo) bills.get(selectedIndex);
                    // saleStatus 1 means the bill is already refunded, so the refund stops before
                    // any grant check.
                    if (temp.saleStatus == 1) {
                        ToastUtil.showMessage(mainActivity, "已退款，不能进行退款操作!", 3);
                        return;
                    }
                    // The check result goes to refund: false leads to the grant prompt, true leads
                    // to the payment-type checks.
                    boolean success = CommonUtils.checkGrant(app.screenWidth,
                            PosRight.Refund.getCode());
                    refund(success);
                } else {
                    ToastUtil.showMessage(mainActivity, "请先选择一单记录!", 3);
                }
                break;
            case R.id.btnprintbill_posmain_transactionquery_dialog:
                if (selectedIndex >= 0 && bills.size() != 0) {
                    // Printing uses selectedBill, not bills.get(selectedIndex), so the two must
                    // point at the same bill.
                    BillInfo bill = selectedBill;
                    ArrayList<SaleFlow> saleItems = bill.saleFlowList;
                    for (int j = 0; j < saleItems.size(); j++) {
                        SaleFlow item = saleItems.get(j);
                        // Each row's packageDetails is replaced with a new list on every print, so
                        // repeated prints do not pile up children. Only parents get filled, one
                        // child per item name, with the same rule submitRefund uses.
                        item.packageDetails = new ArrayList<>();
                        List<SaleFlow> packageList = item.packageDetails;
                        if (item.type == 1) {//当是套餐时因销售流水不打印子项
                            for (SaleFlow s : saleItems) {
                                String zipId = Long.toHexString(s.packageItemId);
                                if (s.type == 2 && item.hexItemId.equals(zipId)) {
                                    boolean isContains = true;
                                    for (SaleFlow temp : packageList) {
                                        if (temp.itemName.equals(s.itemName)) {
                                            isContains = false;
                                            break;
                                        }
                                    }
                                    if (isContains) {
                                        packageList.add(s);
                                    }
                                }
                            }
                        }
                    }
                    ArrayList<SaleFlow> items = new ArrayList<>();
                    for (SaleFlow item : saleItems) {
                        if (item.type != 2) {//非子项，即是不是销售流水中的子项
                            items.add(item);
                        }
                    }
                    //销售流水（打印时不带子项；单据仍留着子项，供再打印和退款）
                    bill.saleFlowList = items;
                    printBill(bill,true);
                    bill.saleFlowList = saleItems;
                } else {
                    ToastUtil.showMessage(mainActivity, "请先选择一单记录!", 3);
                }
                break;
            case R.id.btn_back:
                // cancel closes the dialog with no further cleanup here.
                this.cancel();
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on open and resizes the window when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.posmain_transactionquery_dialog);
        setCanceledOnTouchOutside(false);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_layout_posmain_transactionquery_dialog);
        ViewGroup.LayoutParams linearLayoutparams = linearLayout.getLayoutParams();
        // 95% of the size given to the constructor, truncated to whole pixels.
        linearLayoutparams.width = (int) (dialogWidth * 0.95);
        linearLayoutparams.height = (int) (dialogHeight * 0.95);
        linearLayout.setLayoutParams(linearLayoutparams);

        backButton = (Button) findViewById(R.id.btn_back);
        billNoEdit = (EditText) findViewById(R.id.editTextBillNo_posmain_transactionquery_dialog);
        dateButton = (Button) findViewById(R.id.btnDate_posmain_transactionquery_dialog);
        searchButton = (Button) findViewById(R.id.btnSearch_posmain_transactionquery_dialog);
        refundButton = (Button) findViewById(R.id.btnRefund_transReturn_posmain_transactionquery_dialog);
        printButton = (Button) findViewById(R.id.btnprintbill_posmain_transactionquery_dialog);

        cashierText = (TextView) findViewById(R.id.tv_Cashier_posmain_transaction_dialog);
        memberText = (TextView) findViewById(R.id.tv_member_posmain_transaction_dialog);

        totalPriceText = (TextView) findViewById(R.id.tv_totalPrice_posmain_transactionquery_dialog);
        totalQtyText = (TextView) findViewById(R.id.tv_totalQty_posmain_transactionquery_dialog);
        eachPaymentText = (TextView) findViewById(R.id.tv_each_payment_posmain_transactionquery_dialog);

        refundReasonText = (TextView) findViewById(R.id.tv_refundreason_posmain_transactionquery_dialog);
        memberLayout = findViewById(R.id.ll_member_posmain_transaction_dialog);
        refundReasonLayout = findViewById(R.id.ll_refundreason_posmain_transaction_dialog);

        billListView = (ListView) findViewById(R.id.lv_posmain_transactionquery_dialog_left);
        detailListView = (ListView) findViewById(R.id.lv_posmain_transactionquery_dialog_right);

        dateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // The lists must exist before the adapters are built over them.
        bills = new ArrayList<Object>();
        details = new ArrayList<Object>();

        billAdapter = new TransactionLeftAdapter(mainActivity,
                bills);
        detailAdapter = new TransactionRightAdapter(mainActivity,
                details);

        billListView.setAdapter(billAdapter);
        detailListView.setAdapter(detailAdapter);

        //查询日期等于当天
        ProgressUtil.showProgress(mainActivity, getContext().getString(R.string.ProgressMessageWait));

        // Both bounds are built from today's date, so the first search covers only today.
        beginTime = DateUtil.formatDate(Calendar.getInstance()) + " 00:00:00";
        endTime = DateUtil.formatDate(Calendar.getInstance()) + " 23:59:59";
        searchBills(billNoEdit.getText().toString(), beginTime, endTime);
        // Item clicks are wired only after the first search has started.
        billListView.setOnItemClickListener(new BillItemClickListener(this));
    }
}
