/*
 * Runs the return-by-bill refund off the UI thread. It builds negative-quantity refund lines from
 * the dialog's returnItems and asks the server to check their prices. It then records the refund
 * payment, plus a small-change line when totals differ, and commits the whole return bill. The
 * price check must return a non-null reply before any payment line is built or the commit is sent.
 * The thread clears and refills state owned by ReturnByBillNoDialog (refundLines, resultLines and
 * returnBill) on each run. Results reach the dialog only as messages on its messageHandler: 1000
 * after a commit, 1001 when the small-change payment type is missing, and 1002 on any exception.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.rpos.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ReturnBillThread extends Thread
{
    final ReturnByBillNoDialog dialog;
    /**
     * Payment type, refund amount and card number captured when the thread is created; amount
     * becomes the first payment line's payAmount and is compared with the bill total.
     */
    private final CurrencyInfo currencyInfo;
    private final double amount;
    private final String cardNo;

    ReturnBillThread(ReturnByBillNoDialog returnbybillnodialog, CurrencyInfo currencyinfo, double d1, String s)
    {
        dialog = returnbybillnodialog;
        currencyInfo = currencyinfo;
        amount = d1;
        cardNo = s;
    }

    @Override
    public final void run()
    {
        try
        {
            // Both lists are rebuilt from scratch, so a second run does not append to lines left
            // from an earlier attempt.
            dialog.refundLines.clear();
            dialog.resultLines.clear();
            // The return bill copies member and source-bill identity from the bill being returned;
            // saleMoney restarts at zero because it is summed line by line below.
            dialog.returnBill.saleWay = SaleWay.RETURN;
            dialog.returnBill.memberInfo = dialog.currentBill.memberInfo;
            dialog.returnBill.sourceBillId = dialog.currentBill.id;
            dialog.returnBill.sourceBillNo = dialog.currentBill.billNo;
            dialog.returnBill.saleMoney = 0.0D;
            Iterator iterator1 = dialog.returnItems.iterator();
            // l1 counts only lines actually returned, so row numbers stay 1, 2, 3 even when items
            // with nothing to return are skipped between them.
            int l1 = 0;
            while (iterator1.hasNext())
            {
                SaleFlow saleflow2 = (SaleFlow)iterator1.next();
                // Items whose currentReturnQty is exactly zero are left out of the return.
                if (saleflow2.currentReturnQty != 0.0D)
                {
                    l1++;
                    SaleFlow saleflow3 = new SaleFlow();
                    // The original sale line id is kept and later sent as HexId in the commit.
                    saleflow3.id = saleflow2.id;
                    saleflow3.rowNo = l1;
                    saleflow3.itemId = saleflow2.itemId;
                    saleflow3.itemCode = saleflow2.itemCode;
                    saleflow3.itemName = saleflow2.itemName;
                    saleflow3.originalPrice = saleflow2.originalPrice;
                    saleflow3.price = saleflow2.price;
                    // Quantities are negated, so amount, salesman amount and saleMoney all come
                    // out negative; returning 2 at price 9.90 gives qty -2 and amount -19.80.
                    saleflow3.qty = -1D * saleflow2.currentReturnQty;
                    saleflow3.amount = CommonUtils.roundDecimal(saleflow3.qty * saleflow3.price, 2);
                    saleflow3.unitName = saleflow2.unitName;
                    saleflow3.discountType = saleflow2.discountType;
                    saleflow3.salesmanId = saleflow2.salesmanId;
                    if (saleflow2.salesmanAmt == 0.0D)
                    {
                        saleflow3.salesmanAmt = 0.0D;
                    } else
                    {
                        // Prorates the salesman amount by the returned share of the original
                        // quantity: 30.00 on an original qty of 3, returning 2, gives 30.00 / 3 ×
                        // -2 = -20.00.
                        saleflow3.salesmanAmt = CommonUtils.roundDecimal((saleflow2.salesmanAmt / saleflow2.qty) * saleflow3.qty, 2);
                        CommonUtils.logDebug("", "SalesmanAmt: %f", new Object[] {
                            Double.valueOf(saleflow3.salesmanAmt)
                        });
                    }
                    saleflow3.memo = saleflow2.memo;
                    dialog.refundLines.add(saleflow3);
                    // Rounded after every addition so the total stays at two decimals, e.g. -19.80
                    // + -5.00 = -24.80.
                    dialog.returnBill.saleMoney = CommonUtils.roundDecimal(dialog.returnBill.saleMoney + saleflow3.amount, 2);
                }
            }

            // price check request for the returned lines
            JSONObject jsonobject = new JSONObject();
            JSONArray jsonarray = new JSONArray();
            Iterator iterator = dialog.refundLines.iterator();
            int i1 = 0;
            while (iterator.hasNext())
            {
                SaleFlow saleflow = (SaleFlow)iterator.next();
                JSONObject jsonobject2 = new JSONObject();
                jsonobject2.put("RowNo", saleflow.rowNo);
                // Ids go out as hexadecimal strings under Hex keys and DiscountType as the enum
                // ordinal, so reordering that enum changes what the server receives.
                jsonobject2.put("HexItemId", Long.toHexString(saleflow.itemId));
                jsonobject2.put("ItemCode", saleflow.itemCode);
                jsonobject2.put("OriginalPrice", saleflow.originalPrice);
                jsonobject2.put("Price", saleflow.price);
                jsonobject2.put("Qty", saleflow.qty);
                jsonobject2.put("Amount", saleflow.amount);
                jsonobject2.put("DiscountType", saleflow.discountType.ordinal());
                jsonobject2.put("SalesmanId", saleflow.salesmanId);
                jsonobject2.put("SalesmanAmt", saleflow.salesmanAmt);
                jsonarray.put(i1, jsonobject2);
                i1++;
            }
            jsonobject.put("AppName", dialog.cloudUtil.AppName());
            jsonobject.put("PKV", dialog.cloudUtil.PKV());
            jsonobject.put("TenantCode", dialog.cloudUtil.RequestTenantCode());
            jsonobject.put("SessionKey", dialog.cloudUtil.RequestSessionKey());
            jsonobject.put("SaleWay", SaleWay.RETURN.getValue());
            // The member id is sent only when non-zero; zero is treated here as having no member.
            if (dialog.currentBill.memberInfo.id != 0L)
            {
                jsonobject.put("HexMemberId", Long.toHexString(dialog.currentBill.memberInfo.id));
            }
            jsonobject.put("SaleFlows", jsonarray);
            // A null reply ends the thread before any payment line is built or the bill committed;
            // only the null check is made on this reply.
            if (HttpApi.requestWithTenant(dialog.getContext(), "api/clientbill/checkgetprice", jsonobject, dialog.messageHandler) == null)
            {
                return;
            }

            // The first payment line carries the selected payment type and the full amount passed
            // in, with rowNo 1 and the Pay flag.
            NotNetPayFlow notnetpayflow1 = new NotNetPayFlow();
            notnetpayflow1.rowNo = 1;
            notnetpayflow1.payFlag = ChangeType.Pay.ordinal();
            notnetpayflow1.paymentId = currencyInfo.id;
            notnetpayflow1.paymentCode = currencyInfo.code;
            notnetpayflow1.paymentName = currencyInfo.name;
            notnetpayflow1.currencyId = currencyInfo.currencyId;
            notnetpayflow1.currencyCode = currencyInfo.currencyCode;
            notnetpayflow1.currencyName = currencyInfo.currencyName;
            notnetpayflow1.currencyRate = currencyInfo.currencyRate;
            notnetpayflow1.payAmount = amount;
            notnetpayflow1.changeAmount = 0.0D;
            notnetpayflow1.payCardNo = cardNo;
            dialog.resultLines.add(notnetpayflow1);

            // the difference between the bill total and the paid amount is booked as small change
            if (dialog.returnBill.saleMoney != amount)
            {
                // The small-change payment type is looked up by code in the local database; if
                // absent, what=1001 with a message string is posted and the bill is not committed.
                CurrencyInfo currencyinfo1 = PosDatabase.queryPaymentByCode(PaymentType.SmallChange.getCode());
                if (currencyinfo1 == null)
                {
                    Message message = new Message();
                    message.what = 1001;
                    message.obj = dialog.getContext().getString(R.string.pospay_Message1004);
                    dialog.messageHandler.sendMessage(message);
                    return;
                }
                NotNetPayFlow notnetpayflow2 = new NotNetPayFlow();
                notnetpayflow2.rowNo = 2;
                notnetpayflow2.payFlag = ChangeType.Odd.ordinal();
                notnetpayflow2.paymentId = currencyinfo1.id;
                notnetpayflow2.paymentCode = currencyinfo1.code;
                notnetpayflow2.paymentName = currencyinfo1.name;
                notnetpayflow2.currencyId = currencyinfo1.currencyId;
                notnetpayflow2.currencyCode = currencyinfo1.currencyCode;
                notnetpayflow2.currencyName = currencyinfo1.currencyName;
                // The rate is fixed at 1 rather than taken from the small-change payment's
                // currency.
                notnetpayflow2.currencyRate = 1.0D;
                // Example: saleMoney -24.80 with amount -24.50 gives a small-change line of -0.30,
                // so the two PayAmt values add up to the bill total.
                notnetpayflow2.payAmount = dialog.returnBill.saleMoney - amount;
                notnetpayflow2.changeAmount = 0.0D;
                notnetpayflow2.payCardNo = "";
                dialog.resultLines.add(notnetpayflow2);
            }

            JSONObject jsonobject3 = new JSONObject();
            JSONObject jsonobject1 = new JSONObject();
            JSONArray jsonarray1 = new JSONArray();
            JSONArray jsonarray2 = new JSONArray();
            // The new bill takes the bill number held by mainActivity; ClientCode comes from
            // system parameters with an empty default.
            jsonobject1.put("BillNo", dialog.mainActivity.billNo);
            jsonobject1.put("ClientCode", PosDatabase.getSysParm("ClientCode", ""));
            jsonobject1.put("SaleWay", SaleWay.RETURN.getValue());
            jsonobject1.put("SaleMoney", dialog.returnBill.saleMoney);
            // returnBill.memberInfo is the same object as currentBill.memberInfo after the
            // assignment at the start of run, so this matches the member sent to the price check.
            if (dialog.returnBill.memberInfo.id != 0L)
            {
                jsonobject1.put("HexMemberId", Long.toHexString(dialog.returnBill.memberInfo.id));
            }
            jsonobject1.put("SourceHexId", Long.toHexString(dialog.returnBill.sourceBillId));
            jsonobject1.put("SourceBillNo", dialog.returnBill.sourceBillNo);
            Iterator iterator2 = dialog.refundLines.iterator();
            int j1 = 0;
            while (iterator2.hasNext())
            {
                SaleFlow saleflow1 = (SaleFlow)iterator2.next();
                JSONObject jsonobject4 = new JSONObject();
                jsonobject4.put("HexId", Long.toHexString(saleflow1.id));
                // RowNo is recomputed as position plus one, which equals the rowNo the refund line
                // was given when built.
                jsonobject4.put("RowNo", j1 + 1);
                jsonobject4.put("HexItemId", Long.toHexString(saleflow1.itemId));
                jsonobject4.put("ItemCode", saleflow1.itemCode);
                jsonobject4.put("OriginalPrice", saleflow1.originalPrice);
                jsonobject4.put("Price", saleflow1.price);
                jsonobject4.put("Qty", saleflow1.qty);
                jsonobject4.put("Amount", saleflow1.amount);
                jsonobject4.put("DiscountType", saleflow1.discountType.ordinal());
                // Unlike the price-check request, salesman fields are left out here when zero.
                if (saleflow1.salesmanId != 0L)
                {
                    jsonobject4.put("SalesmanId", saleflow1.salesmanId);
                }
                if (saleflow1.salesmanAmt != 0.0D)
                {
                    jsonobject4.put("SalesmanAmt", saleflow1.salesmanAmt);
                }
                jsonarray1.put(j1, jsonobject4);
                j1++;
            }
            jsonobject1.put("SaleFlows", jsonarray1);
            Iterator iterator3 = dialog.resultLines.iterator();
            int k1 = 0;
            while (iterator3.hasNext())
            {
                NotNetPayFlow notnetpayflow3 = (NotNetPayFlow)iterator3.next();
                JSONObject jsonobject5 = new JSONObject();
                jsonobject5.put("RowNo", notnetpayflow3.rowNo);
                jsonobject5.put("PayFlag", notnetpayflow3.payFlag);
                jsonobject5.put("PaymentId", notnetpayflow3.paymentId);
                jsonobject5.put("CurrencyId", notnetpayflow3.currencyId);
                jsonobject5.put("CurrencyRate", notnetpayflow3.currencyRate);
                // PayCardNo is omitted for null or empty card numbers, which always covers the
                // small-change line.
                if (notnetpayflow3.payCardNo != null && notnetpayflow3.payCardNo.length() > 0)
                {
                    jsonobject5.put("PayCardNo", notnetpayflow3.payCardNo);
                }
                jsonobject5.put("PayAmt", notnetpayflow3.payAmount);
                jsonarray2.put(k1, jsonobject5);
                k1++;
            }
            jsonobject1.put("PayFlows", jsonarray2);
            jsonobject3.put("AppName", dialog.cloudUtil.AppName());
            jsonobject3.put("PKV", dialog.cloudUtil.PKV());
            jsonobject3.put("TenantCode", dialog.cloudUtil.RequestTenantCode());
            jsonobject3.put("SessionKey", dialog.cloudUtil.RequestSessionKey());
            jsonobject3.put("Bill", jsonobject1);
            // The commit wraps the bill under Bill alongside the same session fields used for the
            // price check.
            JSONObject jsonobject6 = HttpApi.requestWithTenant(dialog.getContext(), "api/clientbill/commit", jsonobject3, dialog.messageHandler);
            // On a null reply nothing is posted from here and the thread just ends.
            if (jsonobject6 != null)
            {
                // OperDate must be in the reply; getString throws JSONException when it is absent,
                // which leads to the what=1002 path with no success message.
                dialog.returnBill.operDate = jsonobject6.getString("OperDate");
                // An operation log entry is saved with the new bill number, the return total and
                // the operator name from system parameters before success is announced.
                LogUtil.saveOperationLog("\u9000\u8d27", dialog.mainActivity.billNo, "", dialog.returnBill.saleMoney, 0.0D, PosDatabase.getSysParm("OperatorName", ""), "\u6309\u5355\u9000\u8d27", "");
                // what=1000 is posted only after the commit reply has been read and logged.
                dialog.messageHandler.sendMessage(dialog.messageHandler.obtainMessage(1000));
            }
            return;
        }
        catch (JSONException jsonexception)
        {
            // JSON building or parsing errors and any other exception are reported the same way,
            // as what=1002 with the exception text.
            jsonexception.printStackTrace();
            dialog.messageHandler.sendMessage(dialog.messageHandler.obtainMessage(1002, jsonexception.toString()));
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            dialog.messageHandler.sendMessage(dialog.messageHandler.obtainMessage(1002, exception.toString()));
        }
    }
}
