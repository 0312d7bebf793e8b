/*
 * Fetches one bill's full detail on a background thread and delivers it to the dialog's handler as
 * what=1000 with arg1=0. The request adds only BillNo to the common parameters. The reply's Bill
 * object is unpacked into a BillInfo with a TradeInfo for the member, a SaleFlow for each sold row
 * (with optional flavour names) and a NotNetPayFlow for each payment. Parsing is all or nothing: a
 * missing key or bad number aborts the run and sends the what=1002 error message instead, so the
 * handler never gets a half-filled bill.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.CartItem;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.TradeInfo;
import com.taltetro.cloud.pos.util.HttpApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询单据详情
 * 
 */
final class BillQueryThread4 extends Thread {
    final PosTransactionQueryDialog queryDialog;
	private final String billNo;

    BillQueryThread4(PosTransactionQueryDialog view, final String billNo) {
        super();
        this.queryDialog = view;
        this.billNo = billNo;
    }

    @Override
    public final void run() {
        try {
            JSONObject jsonObject = HttpApi.buildCommonParams();

            jsonObject
                    .put("BillNo", this.billNo);

            String queryURL = "api/clientbill/query";
            JSONObject response = HttpApi.requestWithTenant(
                    queryDialog.mainActivity, queryURL, jsonObject, queryDialog.handler);

            // A null response sends no message at all, and a non-zero Code likewise leaves the
            // handler untouched.
            if (response != null) {
                int retCode = response.getInt("Code");
                if (retCode == 0) {
                    JSONObject billObj = response.getJSONObject("Bill");
                    BillInfo b = new BillInfo();
                    b.hexId = billObj.getString("HexId");
                    b.billNo = billObj.getString("BillNo");
                    // SaleWay, SaleMoney and RemainScore are read as strings and then parsed, so a
                    // RemainScore of 12.5 arrives as "12.5", fails Integer.parseInt with
                    // NumberFormatException and ends in the generic catch below.
                    b.saleWay = com.taltetro.cloud.pos.posmain.SaleWay.fromCode(Integer.parseInt(billObj.getString("SaleWay")));// 销售方式
                    b.saleMoney = Double.parseDouble(billObj.getString("SaleMoney"));
                    TradeInfo memberInfo = new TradeInfo();
                    memberInfo.hexMemberId = billObj.getString("HexMemberId");
                    memberInfo.memberCode = billObj.getString("MemberCode");
                    memberInfo.accountScore = Integer.parseInt(billObj.getString("RemainScore"));
                    // The saving balance is kept as the server's string, not converted to a
                    // number.
                    memberInfo.balance = billObj.getString("SavingRemainAmt");
                    b.memberInfo = memberInfo;
                    b.cardNo = billObj.getString("CardNo");// 卡号
                    b.isTakeAway = billObj.getBoolean("IsTakeAway");
                    b.operatorCode = billObj.getString("OperatorCode");
                    b.operDate = billObj.getString("OperDate");
                    b.saleStatus = billObj.getInt("SaleStatus");
                    // ReturnReason is read with getString, so a JSON null arrives as the text
                    // "null", which the handler checks for before showing the reason row.
                    b.returnReason = billObj.getString("ReturnReason");
                    // 单据详情
                    JSONArray saleFlowsArray = billObj.getJSONArray("SaleFlows");
                    // Rows are gathered in a local list and copied into saleFlowList only after
                    // every row has parsed.
                    List<SaleFlow> saleFlows = new ArrayList<SaleFlow>();
                    b.saleFlowList = new ArrayList<SaleFlow>();
                    for (int i = 0; i < saleFlowsArray.length(); i++) {
                        SaleFlow saleFlow = new SaleFlow();
                        JSONObject saleFlowObj = saleFlowsArray
                                .getJSONObject(i);

                        saleFlow.rowNo = saleFlowObj
                                .getInt("RowNo");
                        saleFlow.hexId = saleFlowObj
                                .getString("HexId");
                        saleFlow.hexItemId = saleFlowObj
                                .getString("HexItemId");
                        saleFlow.originalPrice = saleFlowObj
                                .getDouble("OriginalPrice");
                        saleFlow.price = saleFlowObj
                                .getDouble("Price");
                        saleFlow.qty = saleFlowObj
                                .getDouble("Qty");
                        saleFlow.amount = saleFlowObj
                                .getDouble("Amount");
                        // The discount type is chosen by ordinal: a DiscountType of 1 picks
                        // values()[1], and a number outside the enum throws
                        // ArrayIndexOutOfBoundsException, which the generic catch reports as a
                        // request error.
                        saleFlow.discountType = DiscountType
                                .values()[saleFlowObj
                                .getInt("DiscountType")];
                        // ItemSaleType is stored in type; the handler leaves rows of type 2 out of
                        // the piece count.
                        saleFlow.type = saleFlowObj
                                .getInt("ItemSaleType");
                        saleFlow.packageItemId = saleFlowObj
                                .getLong("PackageItemId");
                        // optJSONArray returns null when the key is missing or is not an array. In
                        // that case flavorList is left untouched.
                        JSONArray flavorsJson = saleFlowObj
                                .optJSONArray("FlavorList");
                        // FlavorAddAmount is required on every row, even when FlavorList is
                        // absent.
                        saleFlow.flavorAddAmount = saleFlowObj
                                .getDouble("FlavorAddAmount");
                        // 如果有附加项，解析附加项
                        if (flavorsJson != null) {
                            saleFlow.flavorList = new ArrayList<CartItem>();

                            for (int jj = 0; jj < flavorsJson.length(); ++jj) {
                                JSONObject flavorObj = flavorsJson
                                        .getJSONObject(jj);
                                CartItem flavor = new CartItem();

                                // Only each flavour's Name is copied; the other CartItem fields
                                // keep their defaults.
                                flavor.name = flavorObj
                                        .getString("Name");
                                saleFlow.flavorList.add(flavor);
                            }
                        }

                        saleFlow.itemCode = saleFlowObj
                                .getString("ItemCode");
                        saleFlow.itemName = saleFlowObj
                                .getString("ItemName");
                        saleFlow.categoryId = saleFlowObj
                                .getLong("CategoryId");

                        saleFlows.add(saleFlow);
                    }
                    b.saleFlowList.addAll(saleFlows);

                    // 支付方式
                    JSONArray payFlowsArray = billObj.getJSONArray("PayFlows");
                    // Pay flows keep server order, which matters because RefundPayClickListener
                    // routes a refund by the first flow's paymentCode and refunds its payAmount.
                    b.payFlowList = new ArrayList<NotNetPayFlow>();
                    for (int i = 0; i < payFlowsArray.length(); ++i) {
                        NotNetPayFlow payFlow = new NotNetPayFlow();
                        JSONObject payFlowObj = payFlowsArray
                                .getJSONObject(i);

                        payFlow.rowNo = payFlowObj
                                .getInt("RowNo");
                        // A PayFlag of 2 is what the handler relabels as cash change.
                        payFlow.payFlag =
                                payFlowObj.getInt("PayFlag");
                        payFlow.paymentId = payFlowObj
                                .getLong("PaymentId");
                        payFlow.currencyId = payFlowObj
                                .getLong("CurrencyId");
                        payFlow.currencyRate = payFlowObj
                                .getDouble("CurrencyRate");
                        payFlow.payAmount = payFlowObj
                                .getDouble("PayAmt");
                        payFlow.payCardNo = payFlowObj
                                .getString("PayCardNo");
                        // The PayScore value is kept in the sequence field.
                        payFlow.sequence = payFlowObj
                                .getInt("PayScore");
                        payFlow.paymentCode = payFlowObj
                                .getString("PaymentCode");
                        payFlow.paymentName = payFlowObj
                                .getString("PaymentName");
                        payFlow.currencyName = payFlowObj
                                .getString("CurrencyName");
                        b.payFlowList.add(payFlow);
                    }

                    // 刷新单据详情界面
                    Message msg = new Message();
                    // arg1=0 selects the handler's detail branch, which makes this bill the
                    // dialog's selectedBill.
                    msg.what = 1000;
                    msg.arg1 = 0;
                    msg.obj = b;

                    queryDialog.handler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // 给主线程发异常信息
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = "请求异常";
            queryDialog.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // 给主线程发异常信息
            Message msg = new Message();
            // Runtime failures such as NumberFormatException or the ordinal lookup end here with
            // the same message as a JSON error.
            msg.what = 1002;
            msg.obj = "请求异常";
            queryDialog.handler.sendMessage(msg);
        }
    }
}
