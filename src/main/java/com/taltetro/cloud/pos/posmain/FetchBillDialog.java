/*
 * Shows held bills in a dialog with two lists: a title list built from the database's table bills,
 * and a detail list of the selected bill's sale rows with package members grouped under their head
 * row. The title lists (billNos, cardNos, billDays, billTimes, billAgoTexts) are index-aligned and
 * share the title adapter's selectedPosition as their cursor, so onCreate must fill them before
 * any other method runs. For bills numbered with an "MB" prefix, the reuse, delete, table and
 * kitchen-print buttons give way to accept and reject buttons. Static helpers called from click
 * listeners cancel, return, delete, print or publish bills, mostly by starting worker threads.
 * FetchBillHandler later calls removeSelectedBill to drop the finished bill from the title lists.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.model.Table;
import com.taltetro.cloud.pos.print.PrintManager2;
import com.taltetro.cloud.pos.server.ConnectServerHandler;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.LocalServiceClient;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FetchBillDialog extends Dialog{
    /**
     * Bill numbers of the listed bills, filled in onCreate; position i here matches position i in
     * cardNos, billDays, billTimes and billAgoTexts.
     */
    ArrayList billNos;
    /**
     * Table numbers (BillInfo.tableNum) per listed bill, read by fetchBill and returnBill at the
     * same position as billNos.
     */
    ArrayList cardNos;
    /**
     * Set by returnBill and used by ResendBillListener when the kitchen bill has to be sent again.
     */
    String selectedCardNo;
    /**
     * Raw bill date strings; onCreate replaces an empty date from the database with the current
     * time, so each entry can be split.
     */
    private ArrayList billDates;
    private ArrayList billDays;
    private ArrayList billTimes;
    private ArrayList billAgoTexts;
    //	Set to 1 when the selected bill is being returned.
    int returnMode;
    /**
     * fetchBill also synchronizes on this button, so onCreate must have run before fetchBill is
     * called.
     */
    Button reuseButton;
    private Button deleteButton;
    private Button backButton;
    private Button tableButton;
    private Button kPrintButton;
    private Button acceptOrderButton;
    private Button rejectOrderButton;
    /**
     * Set by showBill for "MB" bills; the accept, reject, publish and table-status paths all read
     * it.
     */
    BillInfo currentBill;
    /**
     * Starts false; FetchBillHandler, ResendBillListener and ReturnCancelListener branch on it to
     * choose between dropping the bill and sending it again.
     */
    Boolean printed  =   false;
    /**
     * Raw sale rows of a non-"MB" bill as queried; fetchBill hands this list to callback.onPrint.
     */
    final ArrayList detailItems = new ArrayList();
    /**
     * Rows shown by billDetailAdapter: the grouped rows from groupPackageItems plus one trailing
     * empty SaleFlow.
     */
    final ArrayList detailRows = new ArrayList();
    BillTitleAdapter billTitleAdapter;

    private BillDetailAdapter billDetailAdapter;
    ApplicationExt app = null;
    /**
     * returnBill sets its saleWay to RETURN; FetchBillHandler replaces it with currentBill when a
     * mobile order is accepted.
     */
    BillInfo pendingBill = new BillInfo();
    /**
     * Same values as FetchBillHandler's print-success (103) and print-failure (104) cases.
     */
    private final int printSuccessMsg = 103;
    private final int printFailMsg = 104;
    /**
     * Receives the card number, bill number and detailItems after fetchBill cancels a bill.
     */
    PrintResultListener callback;
    Handler handler;
    /**
     * FetchBillHandler bound to this dialog, created on the thread that constructs the dialog.
     */
    Handler messageHandler;
    PrintManager2 printer = new PrintManager2();
    final Context context;
    PosMainActivity mainActivity;
    CloudUtil cloudUtil;

    /**
     * The context must be a PosMainActivity, because fetchBill, notifyTableStatus and dismiss cast
     * it to one, and its application context must be an ApplicationExt.
     */
    public FetchBillDialog(Context context, PrintResultListener cb, Handler h,PosMainActivity activity) {
        super(context, R.style.DialogFloating);
        this.messageHandler = new FetchBillHandler(this);
        this.setTitle(context.getString(R.string.FetchBillDialogTitle));
        this.context = context;
        callback = cb;
        handler = h;
        app = (ApplicationExt)this.context.getApplicationContext();
        mainActivity = activity;
    }

    private static String extractTime(String billDate) {
        String result;
        try {
            //	Bill date may be "2011-01-01 12:01:01" or "2011/01/01 12:01:01".
            String[] datetext = billDate.split(" ");
            // Takes the text after the first space, so "2011-01-01 12:01:01" gives "12:01:01". A
            // date with no space throws ArrayIndexOutOfBoundsException and a null date throws
            // NullPointerException; both land in the fallback below.
            result = datetext[1];
        } catch (Exception e) {
            //	Bill date is in wrong format.
            e.printStackTrace();
            // The fallback is the current time, so a bad date shows as "now" instead of failing
            // the whole list.
            result =
                    DateUtil.formatNow(new SimpleDateFormat("HH:mm:ss"));
        }
        return result;
    }

    /**
     * Serializes each SaleFlow into one JSON object, recursing into packageDetails for package
     * heads; every element must be a SaleFlow or the cast throws.
     */
    private JSONArray itemsToJson(List items)
            throws JSONException{
        JSONArray result =  new JSONArray();
        for(Object object : items){
            SaleFlow item = (SaleFlow)object;
            JSONObject oneItem = new JSONObject();

            oneItem.put("HexId", item.hexId);
            oneItem.put("RowNo", item.rowNo);
            oneItem.put("ItemId", item.itemId);
            oneItem.put("HexItemId", item.hexItemId);
            oneItem.put("OriginalPrice",
                    item.originalPrice);
            oneItem.put("Price",
                    item.price);
            oneItem.put("Qty",
                    item.qty);
            oneItem.put("Amount",
                    item.amount);
            // The discount type is sent as its enum ordinal, so reordering that enum changes the
            // values sent.
            oneItem.put("DiscountType", item.discountType.ordinal());
            oneItem.put("ItemSaleType",
                    item.type);
            oneItem.put("PackageItemId", item.packageItemId);
            JSONArray packedDetail = null;
            if (item.packageDetails != null){
                packedDetail = itemsToJson(item.packageDetails);
            }
            // For rows without packageDetails, the null value makes org.json drop the
            // "PackageDetails" key instead of storing null.
            oneItem.put("PackageDetails", packedDetail);
            oneItem.put("ItemCode",
                    item.itemCode);
            oneItem.put("ItemName",
                    item.itemName);

            result.put(oneItem);
        }

        return result;
    }

    /**
     * Rebuilds detailRows for the title at position and refreshes the detail list; a negative
     * position only refreshes. "MB" bills load the whole bill into currentBill, while other bills
     * load only their sale rows into detailItems.
     */
    private void showBill(int position) {
        if (position >= 0) {
            detailItems.clear();
            detailRows.clear();
            String billNo = (String) billNos.get(position);
            if(billNo.startsWith("MB")){
                reuseButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                tableButton.setVisibility(View.GONE);
                kPrintButton.setVisibility(View.GONE);
                acceptOrderButton.setVisibility(View.VISIBLE);
                rejectOrderButton.setVisibility(View.VISIBLE);
                currentBill = new BillInfo();
                currentBill = PosDatabase.queryBillDetail(billNo);
                try {
                    // The grouped rows replace saleFlowList so that billToJson nests package
                    // members under their head; if grouping throws, saleFlowList keeps the
                    // ungrouped rows.
                    groupPackageItems(currentBill.saleFlowList);
                    currentBill.saleFlowList.clear();
                    currentBill.saleFlowList.addAll(detailRows);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Added after the copy into saleFlowList, so the empty row appears in the detail
                // list but not in the serialized bill.
                detailRows.add(new SaleFlow());
            }else{
                reuseButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                tableButton.setVisibility(View.VISIBLE);
                kPrintButton.setVisibility(View.VISIBLE);
                acceptOrderButton.setVisibility(View.GONE);
                rejectOrderButton.setVisibility(View.GONE);
                try {
                    // If the query throws, grouping and the trailing empty row are skipped, and
                    // the detail list, cleared above, shows nothing.
                    PosDatabase.querySaleFlowsByBill((String) billNos.get(position), detailItems);
                    groupPackageItems(detailItems);
                    detailRows.add(new SaleFlow());
                } catch (Exception e) {
//				Not likely to happen.
                    e.printStackTrace();
                }
            }
        }
        billDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Starts RejectMobileBillThread only when ApplicationExt.isDebugMode is true; otherwise it
     * shows only a no_network toast. RetryPrintListener2 passes refundMode 1 and
     * NoNetworkRetryListener passes 0.
     */
    static void rejectMobileOrder(FetchBillDialog dialog, int refundMode) {
        Context context = dialog.context;
        if (!ApplicationExt.isDebugMode) {
            ToastUtil.show(dialog.context, dialog.context.getString(R.string.no_network), 0);
        } else {
            new RejectMobileBillThread(dialog, refundMode).start();
        }
    }

    /**
     * Cancels the bill at position and hands it to callback, doing nothing when no bills are
     * listed. In client mode it first sends a DELETE order to the local server. In server mode it
     * queues the stored bill for each connected client and posts a "Delete" message. Any exception
     * is printed and shown as a toast.
     */
    static void fetchBill(FetchBillDialog dialog, int position, ArrayList cardNoList) {
        int clientIndex = 0;
        if (dialog.billNos.size() != 0) {
            synchronized (dialog.reuseButton) {
                try {
                    String cardNo = (String) cardNoList.get(position);
                    String billNo = (String) dialog.billNos.get(position);
                    // Client mode needs both a localClient on the activity and the AsClient
                    // parameter set to "1".
                    if (((PosMainActivity) dialog.context).localClient != null
                            && PosDatabase.getSysParm("AsClient", "0").equals("1")) {
                        new BillInfo();
                        BillInfo bill = PosDatabase.queryBill(billNo);
                        ((PosMainActivity) dialog.context).saleMode = bill.billType;
                        ((PosMainActivity) dialog.context).localClient.sendOrder(bill, EditMode.DELETE);
                    }
                    if (PosDatabase.getSysParm("AsServer", "0").equals("1")) {
                        BillInfo bill = new BillInfo();
                        bill.billNo = (String) dialog.billNos.get(position);
                        BillInfo storedBill = PosDatabase.queryBill(bill.billNo);
                        ((PosMainActivity) dialog.context).saleMode = storedBill.billType;
                        for (; clientIndex < ConnectServerHandler.connectedClientList.size(); clientIndex++) {
                            PosMainActivity.serverBills.put((String) ConnectServerHandler.connectedClientList.get(clientIndex), storedBill);
                        }
                        PosMainActivity.serverMessages.put("AddOrDelete", "Delete");
                    }
                    // On success the dialog is dismissed, which also refreshes the activity's
                    // pending count, before callback.onPrint runs; on failure the bill stays
                    // listed.
                    if (PosDatabase.cancelBill((String) dialog.billNos.get(position))) {
                        dialog.dismiss();
                        dialog.callback.onPrint(cardNo, billNo, dialog.detailItems);
                    } else {
                        ToastUtil.showRes(dialog.getContext(), R.string.Failure, 3, false);
                    }
                } catch (Exception e) {
                    System.err.println(e);
                    e.printStackTrace();
                    ToastUtil.show(dialog.getContext(), e.toString(), 3);
                }
            }
        }
    }

    /**
     * Deletion takes two steps. Without the DeleteBill right it asks for a grant, and
     * DeleteBillGrantedAction comes back here; with the right, a confirmation dialog runs
     * DeleteTableClickListener on OK and does nothing on cancel.
     */
    static void confirmDelete(FetchBillDialog dialog, boolean granted, View view) {
        if (!granted) {
            CommonUtils.showGrantMessage(dialog.context, R.string.grant_title_015, PosRight.DeleteBill,
                    new DeleteBillGrantedAction(dialog, view));
        } else {
            ToastUtil.showDialog(dialog.context, dialog.context.getResources().getString(R.string.confirmdelete), 0,
                    new DeleteTableClickListener(dialog, view), dialog.context.getResources().getString(R.string.OK),
                    new NoOpDialogClickListener(dialog),
                    dialog.context.getResources().getString(R.string.CANCEL));
        }
    }

    /**
     * Starts PrintKBillThread with the card number and rows; returnBill and ResendBillListener go
     * through here.
     */
    final void sendBill(String cardNo, ArrayList rows) {
        new PrintKBillThread(this, cardNo, rows).start();
    }

    /**
     * Rebuilds detailRows from detailItemList. Rows with a null packageType or packageType "2" are
     * left out at the top level, a packageType "1" row gets every other row with the same flag as
     * its packageDetails, and any other row is kept as is. Example: A("1", flag 5), B("2", 5),
     * C("2", 5), D("0", 7) gives [A with [B, C], D].
     */
    private void groupPackageItems(ArrayList detailItemList) {
        detailRows.clear();
        for (int i = 0; i < detailItemList.size(); i++) {
            SaleFlow saleFlow = (SaleFlow) detailItemList.get(i);
            if (saleFlow.packageType == null || "2".equals(saleFlow.packageType))
                continue;

            if (saleFlow.packageType.equals("1")) {
                ArrayList details = new ArrayList();
                for (int j = 0; j < detailItemList.size(); j++) {
                    if (j != i) {
                        SaleFlow other = (SaleFlow) detailItemList.get(j);
                        if (saleFlow.flag == other.flag) {
                            details.add(other);
                        }
                    }
                }
                saleFlow.packageDetails = details;
            }

            detailRows.add(saleFlow);
        }
    }

    /**
     * Turns a bill date into a short Chinese "ago" label, such as "2分钟前" (two minutes ago), or
     * "刚刚" (just now) with no suffix. Slash-separated dates are parsed first, then dash-separated
     * ones; if both fail, where stays 0 and the label counts from the epoch.
     */
    private static String formatTimeAgo(String billDate) {
        long now = System.currentTimeMillis();
        long where = 0;
        StringBuffer result = new StringBuffer();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            where = sdf1.parse(billDate).getTime();
        } catch (ParseException e) {
            if (where == 0)
                try {
                    where = sdf2.parse(billDate).getTime();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
        }

        // A future bill date gives a negative diff, every count below is then at most 0, and the
        // label is "刚刚".
        long diff = now - where;
        // Seconds is truncated by integer division, while minutes, hours and days are rounded up,
        // because the float division leaves a fraction for ceil. Example: a diff of 90,000 ms
        // gives seconds 90, minutes ceil(1.5) = 2, hours 1 and days 1.
        long seconds = (long) Math.ceil(diff / 1000);
        long minutes = (long) Math.ceil(diff / 60 / 1000.0f);
        long hours = (long) Math.ceil(diff / 60 / 60 / 1000.0f);
        long days = (long) Math.ceil(diff / 24 / 60 / 60 / 1000.0f);

        // A unit is used only when its count is at least 2; a count of 1 falls through to the next
        // smaller unit. The 90,000 ms example skips days and hours and yields "2分钟前"; exactly 24
        // hours gives days 1 and hours 24, hence "1天".
        if (days - 1 > 0) {
            result.append((days) + "天");
        } else {
            if (hours - 1 > 0) {
                if (hours >= 24) {
                    result.append("1天");
                } else {
                    result.append((hours) + "小时");
                }
            } else {
                if (minutes - 1 > 0) {
                    if (minutes == 60) {
                        result.append("1小时");
                    } else {
                        result.append((minutes) + "分钟");
                    }
                } else {
                    if (seconds - 1 > 0) {
                        if (seconds == 60) {
                            result.append("1分钟");
                        } else {
                            result.append((seconds) + "秒");
                        }
                    } else {
                        result.append("刚刚");
                    }
                }
            }
        }
        // Every label except "刚刚" gets the "前" (ago) suffix.
        if (!result.toString().equals("刚刚")) {
            result.append("前");
        }

        return result.toString();
    }

    /**
     * Serializes each NotNetPayFlow into one JSON object; an element of any other type makes the
     * cast throw.
     */
    private static JSONArray payFlowsToJson(ArrayList payFlowList) throws JSONException {
        JSONArray result = new JSONArray();
        for(Object object : payFlowList){
            NotNetPayFlow oneFlow = (NotNetPayFlow)object;
            JSONObject pay = new JSONObject();
            pay.put("RowNo", oneFlow.rowNo);
            pay.put("CurrencyId", oneFlow.currencyId);
            pay.put("CurrencyName", oneFlow.currencyName);
            pay.put("CurrencyRate", oneFlow.currencyRate);
            pay.put("Id", oneFlow.id);
            pay.put("IsDone", oneFlow.done);
            pay.put("PayAmt", oneFlow.payAmount);
            pay.put("PayCardNo", oneFlow.payCardNo);
            pay.put("PayFlag", oneFlow.payFlag);
            pay.put("PaymentId", oneFlow.paymentId);
            pay.put("PaymentCode", oneFlow.paymentCode);
            pay.put("PaymentName", oneFlow.paymentName);
            result.put(pay);
        }
        return result;
    }
    /**
     * Builds the upload JSON for a bill. Before serializing, it overwrites the bill's operatorCode
     * with the logged-in user name and its operDate with the current time, so the passed BillInfo
     * is changed as well.
     */
    private JSONObject billToJson(BillInfo currentBill) {
        JSONObject bill = new JSONObject();
        try {
            bill.put("BillNo", currentBill.billNo);
            bill.put("SaleWay", currentBill.saleWay.ordinal());
            bill.put("HexId", currentBill.hexId);
            bill.put("CardNo", currentBill.cardNo);

            bill.put("IsTakeAway",
                    currentBill.isTakeAway);
            currentBill.operatorCode =
                    app.username;

            // Parts 0 and 1 of dateParts for GMT+08:00 are joined with a space to form operDate.
            String[] operDate = DateUtil
                    .dateParts("GMT+08:00");

            currentBill.operDate =
                    operDate[0] + " "
                            + operDate[1];
            bill.put("OperatorCode",
                    currentBill.operatorCode);
            bill.put("OperatorDate",
                    currentBill.operDate);

            bill.put("Memo", currentBill.memo);

            bill.put("CustNum",
                    currentBill.custNum);

            JSONArray items = itemsToJson(currentBill.saleFlowList);
            bill.put("SaleFlows", items);
//				Payment methods and amount.
            JSONArray payList = payFlowsToJson(currentBill.payFlowList);
            bill.put("PayFlows", payList);

        } catch (JSONException e) {
            // A JSONException leaves the object holding only the keys already set.
            e.printStackTrace();	//	Not likely to occur. No action.
        }
        return bill;
    }

    static void selectBill(FetchBillDialog dialog, int position) {
        dialog.showBill(position);
    }

    /**
     * Prints the bill on PrintBillThread unless kPrinterType (default "1") parses to 0, in which
     * case only an onprint toast appears.
     */
    static void printBill(FetchBillDialog dialog, BillInfo bill) {
        if (CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "1")) == 0) {
            Toast.makeText(dialog.context, dialog.context.getResources().getString(R.string.onprint),
                    Toast.LENGTH_SHORT).show();
        } else {
            new PrintBillThread(dialog, bill).start();
        }
    }

    /**
     * Static entry to billToJson for other classes, with the same side effect on the bill.
     */
    static JSONObject toJson(FetchBillDialog dialog, BillInfo bill) {
        return dialog.billToJson(bill);
    }

    /**
     * Returns the bill at position when a title is selected: it marks the bill returned in the
     * database, sets returnMode to 1 and sets pendingBill.saleWay to RETURN. The bill leaves the
     * list at once unless kPrinterType (default "0") is 1 or IsPrintKBill is "Y". In that case a
     * kitchen bill is sent instead, and removal is left to FetchBillHandler's print result or to
     * ReturnCancelListener.
     */
    static void returnBill(FetchBillDialog dialog, int position) {
        if (dialog.billTitleAdapter.selectedPosition >= 0) {
            // The lookups use position, while removeSelectedBill later removes selectedPosition.
            dialog.selectedCardNo = (String) dialog.cardNos.get(position);
            PosDatabase.markBillReturned((String) dialog.billNos.get(position));
            dialog.returnMode = 1;
            dialog.pendingBill.saleWay = SaleWay.RETURN;
            if (CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "0")) != 1
                    && !"Y".equals(PosDatabase.getSysParm("IsPrintKBill", "N"))) {
                dialog.removeSelectedBill();
            } else {
                dialog.sendBill(dialog.selectedCardNo, dialog.detailRows);
            }
        }
    }

    /**
     * Removes the selected title from the aligned lists, moves the selection and shows the newly
     * selected bill; an empty list dismisses the dialog and sets the selection to -1. Example:
     * with 3 bills and index 2 selected, 2 bills remain and the selection moves to 1; with index 0
     * selected, it stays 0 and now shows the former second bill.
     */
    final void removeSelectedBill(){
        int position = billTitleAdapter.selectedPosition;
        if (position >= 0) {
            try {
//					Remove the bill.
                billNos.remove(position);
                billDays.remove(position);
                billTimes.remove(position);
                billAgoTexts.remove(position);
                cardNos.remove(position);
                // Dismissing here also refreshes the activity's pending count through dismiss.
                if (billNos.size() == 0){
                    this.dismiss();
                }

                if (billNos.size() == 0) {
                    billTitleAdapter.selectedPosition = -1;
                } else {
                    // If it is the last pending bill, move the position up by one.
                    if (billNos.size() == billTitleAdapter.selectedPosition) {
                        billTitleAdapter.selectedPosition--;
                    }
                }
//					Refresh the title list.
                billTitleAdapter.notifyDataSetChanged();
//					Show the selected bill.
                if (billTitleAdapter.selectedPosition >= 0) {
                    showBill(billTitleAdapter.selectedPosition);
                } else {
                    detailItems.clear();
                    billDetailAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 删单：第 index 张挂单连同它的商品行从数据库删掉，再从列表里去掉 */
    final void deleteBillAt(int index) {
        // The database delete uses index, while removeSelectedBill drops the adapter's
        // selectedPosition; on failure the list is left untouched and a Failure toast shows.
        if (PosDatabase.deleteBillRecords((String) billNos.get(index))) {
            removeSelectedBill();
        } else {
            ToastUtil.showRes(getContext(), R.string.Failure, 3, false);
        }
    }

    /** 手机订单接单或拒单成功：它不再是挂单，从数据库删掉；列表由 FetchBillHandler 更新 */
    final void refreshBillListInternal() {
        // Uses currentBill, which showBill sets only for "MB" bills; the delete result is ignored
        // and no list is changed here.
        PosDatabase.deleteBillRecords(currentBill.billNo);
    }

    /**
     * Sends the local server a table status of true for currentBill's card number. This happens
     * only in client mode (localClient present and AsClient "1") and only for a TABLE order;
     * FetchBillHandler calls it after a mobile order is accepted or rejected.
     */
    static void notifyTableStatus(FetchBillDialog dialog) {
        if (((PosMainActivity) dialog.context).localClient != null
                && PosDatabase.getSysParm("AsClient", "0").equals("1")
                && dialog.currentBill.billType.getCode() == OrderType.TABLE.getCode()) {
            ((PosMainActivity) dialog.context).localClient.sendTableStatus(dialog.currentBill.cardNo, true);
        }
    }

    /**
     * Same isDebugMode gate as rejectMobileOrder, but it starts FetchMobileBillThread instead.
     */
    static void acceptMobileOrder(FetchBillDialog dialog) {
        Context context = dialog.context;
        if (!ApplicationExt.isDebugMode) {
            ToastUtil.show(dialog.context, dialog.context.getString(R.string.no_network), 0);
        } else {
            new FetchMobileBillThread(dialog).start();
        }
    }

    /**
     * Marks currentBill as a TABLE order when its cardNo equals a table's name. In server mode
     * only, it then queues the bill for each connected client and under "BillInfo", posts an "Add"
     * message, and for table orders records the card number per client in
     * LocalServiceClient.sharedCache.
     */
    static void publishBill(FetchBillDialog dialog) {
        int clientIndex = 0;
        List tables = PosDatabase.queryTables();
        for (int i = 0; i < tables.size(); i++) {
            Table table = (Table) tables.get(i);
            if (dialog.currentBill.cardNo.equals(table.name)) {
                dialog.currentBill.billType = OrderType.TABLE;
            }
        }
        if (PosDatabase.getSysParm("AsServer", "0").equals("1")) {
            for (int i = 0; i < ConnectServerHandler.connectedClientList.size(); i++) {
                PosMainActivity.serverBills.put((String) ConnectServerHandler.connectedClientList.get(i), dialog.currentBill);
            }
            PosMainActivity.serverBills.put("BillInfo", dialog.currentBill);
            PosMainActivity.serverMessages.put("AddOrDelete", "Add");
            for (; clientIndex < ConnectServerHandler.connectedClientList.size(); clientIndex++) {
                if (dialog.currentBill.billType.getCode() == OrderType.TABLE.getCode()) {
                    LocalServiceClient.sharedCache.put((String) ConnectServerHandler.connectedClientList.get(clientIndex),
                            dialog.currentBill.cardNo);
                }
            }
        }
    }

    /**
     * Opens a DiscountDialog sized from the main layout: its height is two thirds of the layout
     * height and its width 0.8 of that. Example: a 900 px layout gives a dialog 600 high and 480
     * wide. The context must be an Activity that contains layoutPosMain.
     */
    public final void showMenu() {
        View layout = ((Activity) context).findViewById(R.id.layoutPosMain);
        int third = layout.getHeight() / 3;
        int height =  third * 2;
        int width =(int) (height * 0.8f);
        DiscountDialog dissDialog = new DiscountDialog(context, 4, width, height);
        dissDialog.callback = new TableNumberListener(this);
        dissDialog.show();
    }

    /**
     * Shows a wait progress and starts PrintSmallChangeThread for the bill; the
     * ProgressUtil.dismiss calls in FetchBillHandler's cases close that progress.
     */
    protected final void submitBill(BillInfo currentBill) {
        ProgressUtil.show(this.getContext(), this.getContext().getString(R.string.ProgressMessageWait));
        this.context.getSharedPreferences("isPosin",
                Activity.MODE_PRIVATE);
        new PrintSmallChangeThread(this, currentBill).start();

    }
    /**
     * Returns "" when nothing is selected, so isMobileOrderSelected is then false.
     */
    public final String getSelectedBillNo() {
        return billTitleAdapter.selectedPosition < 0 ? ""
                : (String) billNos.get(billTitleAdapter.selectedPosition);
    }
    public final Boolean isMobileOrderSelected(){
        return this.getSelectedBillNo().startsWith("MB") ? true : false;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        ((PosMainActivity) context).refreshPendingCount();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.posmain_fetch_bill_dialog);
        this.setCanceledOnTouchOutside(true);

        cloudUtil = new CloudUtil(context);
//		Load bill items into a list.
        try {
            // If the query throws, the lists keep whatever was added before the failure and the
            // dialog opens with those bills.
            ArrayList bills = new ArrayList();
            billNos = new ArrayList();
            cardNos = new ArrayList();
            billDates =  new ArrayList();
            PosDatabase.queryTableBills(bills);
            for(Object object : bills){
                BillInfo bill = (BillInfo)object;
                billNos.add(bill.billNo);
                cardNos.add(bill.tableNum);
                // Empty dates become the current time, so extractTime, formatTimeAgo and the day
                // split always get a full date.
                billDates.add(
                        TextUtils.isEmpty(bill.billDate) ? DateUtil.formatNow(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")) : bill.billDate
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

//		Convert the date strings.
        billDays = new ArrayList();
        billTimes = new ArrayList();
        billAgoTexts = new ArrayList();
        for (int i = 0; i < billDates.size(); i++) {
            String billDate = (String) billDates.get(i);
            // The day is the text before the first space, or the whole string if it has none.
            billDays.add(billDate.split(" ")[0]);
//				Extract the time.
            billTimes.add(extractTime(billDate));
//				Format how long it takes from bill date to present time.
            billAgoTexts.add(formatTimeAgo(billDate));
        }

        // The adapter holds these same list objects, so removals made in removeSelectedBill show
        // up after notifyDataSetChanged.
        billTitleAdapter = new BillTitleAdapter(context, billNos, cardNos, billDates,
                billDays, billTimes, billAgoTexts);

        ListView billDetailListView = (ListView) this
                .findViewById(R.id.billDetailListView);
        // Bound to detailRows, which showBill clears and refills in place rather than replacing.
        billDetailAdapter = new BillDetailAdapter(this.getContext(),detailRows);
        billDetailListView.setAdapter(billDetailAdapter);

        ListView billTitleListView = (ListView) this
                .findViewById(R.id.billTitleListView);
        billTitleListView.setAdapter(billTitleAdapter);
        billTitleListView
                .setOnItemClickListener(new FetchBillItemClickListener(this));

        reuseButton = (Button) this.findViewById(R.id.fetchBillReuse);
        reuseButton.setOnClickListener(new FetchBillPrintClickListener(this));

        tableButton = (Button) this.findViewById(R.id.btTable);
        tableButton.setOnClickListener(new ShowMenuClickListener(this));

        backButton = (Button) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new FetchBillDismissClickListener(this));

        kPrintButton = (Button) this.findViewById(R.id.btKPrint);
        kPrintButton.setOnClickListener(new KitchenPrintClickListener(this));

        acceptOrderButton = (Button) this.findViewById(R.id.btAcceptMobileOrder);
        acceptOrderButton.setOnClickListener(new AcceptOrderClickListener(this));

        rejectOrderButton = (Button) this.findViewById(R.id.btRejectMobileOrder);
        rejectOrderButton.setOnClickListener(new RejectOrderClickListener(this));

        deleteButton = (Button) this.findViewById(R.id.fetchBillDelete);
        deleteButton.setOnClickListener(new DeleteBillClickListener(this));

//		Show the first bill.
        if (billNos.size() > 0) {
            // The first bill starts selected; with no bills, nothing is selected here and showBill
            // is not called.
            billTitleAdapter.selectedPosition = 0;
            billTitleAdapter.notifyDataSetInvalidated();
            showBill(0);
        }
    }

}
