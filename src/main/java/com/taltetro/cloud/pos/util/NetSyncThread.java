/*
 * Runs a background loop that uploads bills recorded while offline to the server's offcommit API,
 * one bill per five-second pass, and marks each one done ("Y") or failed ("W"). When the main
 * activity's CloudUtil has no tenant code, a pass instead performs shakehands and then
 * loginOperator. Those two build this thread's own CloudUtil, fill ApplicationExt fields and save
 * the login parameters. Pausing uses the public paused flag with wakeUp, and shutDown ends the
 * loop; both use this object's monitor. Errors and results go to two Handlers whose messages run
 * on the thread that constructed this object.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.BillHeader;
import com.taltetro.cloud.pos.model.CartItem;
import com.taltetro.cloud.pos.model.NotNetDao;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.posmain.ChangeType;
import com.taltetro.cloud.pos.posmain.PosMainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络同步信息的线程
 *
 */
public final class NetSyncThread extends Thread
{
    /**
     * Package-visible so that LoginHandler can show toasts with it.
     */
    Context context;

    /**
     * Replaced by a new instance on every shakehands call; loginOperator relies on it, so
     * shakehands has to run first.
     */
    private CloudUtil cloudUtil;

    /**
     * The bill being uploaded in the current pass, reloaded each time from NotNetDao.
     */
    private BillHeader currentBill;

    /**
     * Set only by shutDown and checked at the top of each loop pass.
     */
    private boolean stopped = false;

    /**
     * While true, run() blocks in wait() on this object until wakeUp or shutDown calls notify.
     */
    public boolean paused = false;

    /**
     * The operator id decoded from the hex value returned by shakehands; 0 when that value is
     * empty.
     */
    private long operatorId = 0L;

    private ApplicationExt app;

    PosMainActivity mainActivity;

    /**
     * The upload list rebuilt by linkComboItems; run() iterates this field, not its local list of
     * the same name.
     */
    private ArrayList saleItems = new ArrayList();

    /**
     * Both handlers are created during construction, so they bind to the constructing thread's
     * Looper, which must exist; their messages are processed there, not on this thread.
     */
    private Handler offCommitHandler = new OffCommitHandler(this);

    private int counter = 1;

    private Handler loginHandler = new LoginHandler(this);

    public NetSyncThread(Context context, PosMainActivity mainActivity)
    {
        this.context = context;
        this.mainActivity = mainActivity;
        this.app = ((ApplicationExt) mainActivity.getApplicationContext());
    }

    /**
     * Copies into the field only the rows whose packageType is non-null; rows with packageType "1"
     * also get packageDetails listing every other row with the same flag. E.g. A("1", flag 7),
     * B("0", flag 7) and C(null) give [A, B] with A.packageDetails = [B], and C is not uploaded.
     */
    private void linkComboItems(ArrayList saleItems)
    {
        this.saleItems.clear();

        for (int i = 0; i < saleItems.size(); i++)
        {
            SaleFlow item = (SaleFlow) saleItems.get(i);

            if (item.packageType != null)
            {
                if (item.packageType.equals("1"))
                {
                    ArrayList combos = new ArrayList();

                    // The whole list is scanned again for each package row, so the cost grows with
                    // the square of the row count.
                    for (int j = 0; j < saleItems.size(); j++)
                    {
                        if (j != i)
                        {
                            SaleFlow item2 = (SaleFlow) saleItems.get(j);

                            if (item.flag == item2.flag)
                            {
                                combos.add(item2);
                            }
                        }
                    }

                    item.packageDetails = combos;
                }

                this.saleItems.add(item);
            }
        }
    }

    /**
     * Logs the operator in with the session from shakehands and returns true only when the
     * response parses, both keys are accepted and the parameters commit. Any failure before the
     * transaction, including a missing response key, is caught below and reported as code 1002.
     */
    private boolean loginOperator(long operatorId, String operatorCode, String operatorPassword)
    {
        boolean resp = false;
        JSONObject req = new JSONObject();

        try
        {
            this.cloudUtil.SetOperatorCode(operatorCode);
            req.put("AppName", this.cloudUtil.AppName());
            req.put("PKV", this.cloudUtil.PKV());
            req.put("SessionKey", this.cloudUtil.RequestShakehands());
            req.put("TenantCode", this.cloudUtil.RequestTenantCode());
            // The operator is sent as "Y" plus the lowercase hex id and then encrypted; id 255
            // becomes "Yff".
            req.put("OperatorCode", this.cloudUtil.Encrypt("Y" + Long.toHexString(operatorId)));
            req.put("Password", this.cloudUtil.Encrypt(operatorPassword));

            JSONObject opRet = HttpApi.requestWithTenant(this.context, "api/clientaccount/login", req, this.loginHandler);
            if (opRet != null)
            {
                // getString throws JSONException for a missing key, so every key read this way is
                // required; only TenantName and TimeZone are optional.
                String tenantId = opRet.getString("TenantId");
                String tenantName = "";
                if (opRet.has("TenantName") && !opRet.isNull("TenantName"))
                {
                    tenantName = opRet.getString("TenantName");
                }
                String tenantCode = opRet.getString("TenantCode");
                String loginCode = opRet.getString("LoginCode");
                String tenantKey = opRet.getString("TenantKey");
                String branchId = opRet.getString("BranchId");
                String branchCode = opRet.getString("BranchCode");
                String branchName = opRet.getString("BranchName");
                // TimeZone falls back to DateUtil.DEFAULT_TIME_ZONE when it is absent or null.
                String timeZone = DateUtil.DEFAULT_TIME_ZONE;
                if (opRet.has("TimeZone") && !opRet.isNull("TimeZone"))
                {
                    timeZone = opRet.getString("TimeZone");
                }

                String validDate = opRet.getString("ValidDate");
                String id = opRet.getString("OperatorId");
                String code = opRet.getString("OperatorCode");
                String name = opRet.getString("OperatorName");
                String isCashierString = opRet.getString("IsCashier");
                int posGrant = opRet.getInt("PosGrant");
                int discountLimit = opRet.getInt("DiscountLimit");

                this.cloudUtil.SetOperatorCode(code);
                // A rejected tenant key or login code sends 1002 with no text and leaves resp
                // false.
                if (!this.cloudUtil.SetUserKey(tenantKey))
                {
                    Message msg = new Message();
                    msg.what = 1002;
                    this.loginHandler.sendMessage(msg);
                }
                else if (!this.cloudUtil.SetCheckCode(loginCode))
                {
                    Message msg = new Message();
                    msg.what = 1002;
                    this.loginHandler.sendMessage(msg);
                }
                else
                {
                    this.cloudUtil.SetBranchCode(branchCode);
                    this.cloudUtil.SetOperatorCode(code);

                    // TenantId and BranchId must be decimal numbers; otherwise Long.valueOf throws
                    // NumberFormatException, which the outer catch turns into a 1002 message.
                    this.app.lastSyncTime = Long.valueOf(tenantId).longValue();
                    this.app.lastUpdateTime = Long.valueOf(branchId).longValue();
                    this.app.username = code;
                    this.app.isUpdating = isCashierString.equalsIgnoreCase("Y");

                    this.app.screenWidth = posGrant;
                    this.app.reserved = (short) discountLimit;

                    // The stored BranchCode is compared before the transaction below overwrites
                    // it, so logging into a different branch clears LastBillNo; the comparison
                    // ignores case.
                    String recordedBranchCode = PosDatabase.getSysParm("BranchCode", "");
                    if (!branchCode.equalsIgnoreCase(recordedBranchCode))
                    {
                        PosDatabase.saveSysParm("LastBillNo", "");
                    }
                    SharedPreferences settings =
                            this.context.getSharedPreferences("cloudPos", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong("LastLoginTenant", this.app.lastSyncTime);
                    // commit writes synchronously, so the tenant value is stored before the
                    // database work starts.
                    editor.commit();


                    // The parameters are written in one transaction: an exception rolls all of
                    // them back and returns false, and the database is closed in every case.
                    try
                    {
                        PosDatabase.openDatabase();
                        PosDatabase.beginTransaction();
                        PosDatabase.saveSysParmNoTransaction("LastLoginTenant", tenantCode);
                        PosDatabase.saveSysParmNoTransaction("LastLoginCode", operatorCode);
                        PosDatabase.saveSysParmNoTransaction("OperatorPwd", operatorPassword);

                        PosDatabase.saveSysParmNoTransaction("TenantCode", tenantCode);
                        PosDatabase.saveSysParmNoTransaction("TenantName", tenantName);
                        PosDatabase.saveSysParmNoTransaction("BranchId", branchId);
                        PosDatabase.saveSysParmNoTransaction("BranchCode", branchCode);
                        PosDatabase.saveSysParmNoTransaction("BranchName", branchName);

                        PosDatabase.saveSysParmNoTransaction("ValidDate", validDate);
                        PosDatabase.saveSysParmNoTransaction("OperatorId", id);
                        PosDatabase.saveSysParmNoTransaction("OperatorCode", code);
                        PosDatabase.saveSysParmNoTransaction("OperatorName", name);
                        PosDatabase.saveSysParmNoTransaction("HTTPURL", this.app.serverUrl);

                        PosDatabase.saveSysParmNoTransaction("DiscountLimit",
                                                             new StringBuilder(String.valueOf(discountLimit)).toString());

                        PosDatabase.saveSysParmNoTransaction("PosGrant",
                                                             new StringBuilder(String.valueOf(posGrant)).toString());

                        PosDatabase.saveSysParmNoTransaction("IsCashier", isCashierString);
                        PosDatabase.saveSysParmNoTransaction("TimeZone", timeZone);

                        PosDatabase.commitTransaction();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        PosDatabase.rollbackTransaction();
                        return false;
                    }
                    finally
                    {
                        PosDatabase.closeDatabase();
                    }

                    resp = true;
                }


            }
        }
        catch (Exception e)
        {
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.getMessage();
            this.loginHandler.sendMessage(msg);
            e.printStackTrace();
        }

        return resp;
    }

    /**
     * Opens a session. It creates a fresh CloudUtil and sends the encrypted tenant code and auth
     * string. On success it stores the operator id and the normalized host URL in app.serverUrl.
     * Returns true only when the host is non-empty and SetShakehands accepts the returned data;
     * other failures send 1002 with a reason.
     */
    private boolean shakehands(String tenantCode, String authString)
    {
        // A null tenant code is sent as an empty string.
        String tenant = tenantCode == null ? "" : tenantCode;
        boolean resp = false;
        JSONObject req = new JSONObject();
        try
        {
            this.cloudUtil = new CloudUtil(this.context);

            req.put("AppName", "cloud.pos.cy.Android");
            req.put("PKV", this.cloudUtil.PKV());
            // The tenant and the auth string are joined with a tab before encryption.
            String tenantInfo = tenant + "\t" + authString;
            req.put("TenantCode", this.cloudUtil.Encrypt(tenantInfo));
            JSONObject opRet =
                    HttpApi.requestApi(this.context, "platform/api/clientsystem/shakehands", req,
                                       this.loginHandler);

            if (opRet != null)
            {
                opRet.optString("RegisterType");
                String data = opRet.getString("Shakehands");
                String operatorIdString = opRet.getString("HexOperatorId");
                // The id arrives as hex: "1a" gives 26, and an empty string gives 0.
                this.operatorId = TextUtils.isEmpty(operatorIdString) ? 0L : Long.parseLong(operatorIdString, 16);
                this.app.serverUrl = opRet.getString("HostName");

                if (TextUtils.isEmpty(this.app.serverUrl))
                {
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = "获取主机信息失败!";
                    this.loginHandler.sendMessage(msg);
                }
                else
                {
                    String temp = this.app.serverUrl.trim().toLowerCase();
                    if (!temp.startsWith("http://") && !temp.startsWith("https://"))
                    {
                        temp = "http://" + temp;
                    }

                    if (!temp.endsWith("/"))
                    {
                        temp = temp + "/";
                    }
                    this.app.serverUrl = temp;

                    Log.d("Http Url:", this.app.serverUrl);
                    if (!this.cloudUtil.SetShakehands(data))
                    {
                        Message msg = new Message();
                        msg.what = 1002;
                        msg.obj = "SetShakehands失败!";
                        this.loginHandler.sendMessage(msg);
                    }
                    else
                    {
                        resp = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.getMessage();
            this.loginHandler.sendMessage(msg);
            e.printStackTrace();
        }

        return resp;
    }

    public final synchronized void wakeUp()
    {
        // synchronized because notify needs this object's monitor; clearing paused lets the loop
        // go back to uploading once it wakes.
        this.paused = false;
        notify();
    }

    /**
     * notify runs first, but the waiting loop cannot continue until this synchronized method
     * returns, so it already sees stopped as true; interrupt breaks a sleep or wait in progress.
     */
    public final synchronized void shutDown()
    {
        try
        {
            notify();
            this.stopped = true;
            interrupt();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void run()
    {
        // The stopped flag is what ends the loop after an interrupt, because catching
        // InterruptedException below clears the thread's interrupt status.
        while ((!this.stopped) && (!isInterrupted()))
        {
            /*判断当前是否暂停*/
            if (!this.paused)
            {
                try
                {
                    Log.v("sfdfsghhg", "我在运行");
                    // Each pass sleeps five seconds before doing any work, so at most one bill is
                    // uploaded per five seconds.
                    sleep(5000L);

                    // The pass is skipped while ApplicationExt.isDebugMode is false.
                    boolean isNetOk = ApplicationExt.isDebugMode;
                    if (!isNetOk)
                    {
                        Log.v("sfdfsghhg", "检测到没网,gunabi xiazai");
                        continue;
                    }
                    Log.e("sfdfsghhg", "检测到有网，把下载开启");


                    // The pass logs in or uploads only when NotNetDao reports an undone bill;
                    // otherwise it only logs.
                    if (NotNetDao.hasUndoneBill())
                    {
                        Log.v("sfdfsghhg", "检测到有网 you 数据在");
                        /*没有租户信息时先模拟登陆*/
                        if (TextUtils.isEmpty(this.mainActivity.cloudUtil.RequestTenantCode()))
                        {
                            Log.v("sfdfsghhg", "需要模拟登陆");
                            // With no tenant code, the pass only shakes hands with an empty tenant
                            // and app.password, then logs in with app.password as the operator
                            // code and app.token as the password; the bill waits for a later pass.
                            if (shakehands("", this.app.password))
                            {
                                loginOperator(this.operatorId, this.app.password, this.app.token);
                            }

                        }
                        else
                        {
                            Log.v("sfdfsghhg", "不需要模拟登陆");

                            // The upload is skipped for this pass while ApplicationExt.isReady is
                            // true.
                            if (ApplicationExt.isReady)
                            {
                                continue;
                            }
                            try
                            {
                                Log.v("sfdfsghhg", "检测到有网 有数据在上传");

                                JSONObject jsonObj = new JSONObject();
                                JSONArray jsonarray = new JSONArray();
                                JSONObject billItemObj = new JSONObject();

                                JSONArray jsonItemObj = new JSONArray();
                                JSONArray jsonItemObjs = new JSONArray();

                                // The bill and its pay and sale rows are all loaded by the bill
                                // number of the first undone bill.
                                currentBill = NotNetDao.getFirstUndoneBill();

                                ArrayList payFlows = new ArrayList();
                                NotNetDao.loadPayFlows(payFlows, currentBill.billNo);

                                ArrayList saleItems = new ArrayList();
                                StringBuffer datas = new StringBuffer();
                                NotNetDao.loadSaleFlows(saleItems, currentBill.billNo);
                                // This loop only builds a log line of item names and amounts.
                                for (SaleFlow saleFlow : (ArrayList<SaleFlow>) saleItems)
                                {
                                    double qtyArray = saleFlow.amount;
                                    datas.append(saleFlow.itemName);
                                    datas.append(saleFlow.amount);
                                }
                                Log.e("UploadNotNetDataThread", "-------------------现在在提交" + currentBill.billNo + "数据为" + datas);
                                // After this call the field this.saleItems, not the local list,
                                // holds the rows to send.
                                linkComboItems(saleItems);

                                billItemObj.put("BillNo", this.currentBill.billNo);
                                billItemObj.put("ClientCode", this.currentBill.clientCode);
                                billItemObj.put("SaleWay", this.currentBill.saleWay);
                                billItemObj.put("SaleMoney", this.currentBill.saleMoney);

                                if (!TextUtils.isEmpty(this.currentBill.hexMemberId))
                                {
                                    billItemObj.put("HexMemberId", this.currentBill.hexMemberId);
                                }

                                if (!TextUtils.isEmpty(this.currentBill.sourceHexId))
                                {
                                    billItemObj.put("SourceHexId", this.currentBill.sourceHexId);
                                }

                                if (!TextUtils.isEmpty(this.currentBill.sourceBillNo))
                                {
                                    billItemObj.put("SourceBillNo", this.currentBill.sourceBillNo);
                                }

                                if (!TextUtils.isEmpty(this.currentBill.cardNo))
                                {
                                    billItemObj.put("CardNo", this.currentBill.cardNo);
                                }

                                // IsTakeAway is sent only for the values 0 and 1; any other value
                                // omits the key.
                                if (this.currentBill.isTakeAway == 0)
                                {
                                    billItemObj.put("IsTakeAway", false);
                                }

                                if (this.currentBill.isTakeAway == 1)
                                {
                                    billItemObj.put("IsTakeAway", true);
                                }

                                Iterator iterator = this.saleItems.iterator();

                                SaleFlow saleItem = null;
                                JSONObject saleItemObj = null;
                                for (int count = 0; iterator.hasNext(); count++)
                                {
                                    saleItem = (SaleFlow) iterator.next();

                                    saleItemObj = new JSONObject();
                                    // Row numbers are sent one higher than stored, so row 0
                                    // becomes 1; item ids go as lowercase hex, e.g. 4095 as "fff".
                                    saleItemObj.put("RowNo", saleItem.rowNo + 1);
                                    saleItemObj.put("HexItemId", Long.toHexString(saleItem.itemId));
                                    saleItemObj.put("ItemCode", saleItem.itemCode);
                                    saleItemObj.put("OriginalPrice", saleItem.originalPrice);
                                    saleItemObj.put("Price", saleItem.price);
                                    saleItemObj.put("Qty", saleItem.qty);
                                    saleItemObj.put("Amount", saleItem.amount);
                                    // DiscountType is sent as the enum's ordinal, so reordering
                                    // that enum changes the uploaded values.
                                    saleItemObj.put("DiscountType", saleItem.discountType.ordinal());

                                    // A salesman id of 0 means none and is not sent.
                                    if (saleItem.salesmanId != 0L)
                                    {
                                        saleItemObj.put("SalesmanId", saleItem.salesmanId);
                                    }

                                    saleItemObj.put("FlavorAddAmount", saleItem.flavorAddAmount);
                                    JSONArray flavorObjs = new JSONArray();
                                    // A null flavor list still sends an empty FlavorList array.
                                    if (saleItem.flavorList != null)
                                    {
                                        for (CartItem flavor : saleItem.flavorList)
                                        {
                                            JSONObject flavorObj = new JSONObject();
                                            flavorObj.put("HexId", Long.toHexString(flavor.id));
                                            flavorObj.put("Name", flavor.name);
                                            flavorObj.put("Price", flavor.price);
                                            flavorObjs.put(flavorObj);
                                        }
                                    }

                                    // Package fields are added by
                                    // PosMainActivity.appendPackageDetails before FlavorList is
                                    // set.
                                    PosMainActivity.appendPackageDetails(saleItem, saleItemObj);
                                    saleItemObj.put("FlavorList", flavorObjs);
                                    jsonItemObj.put(count, saleItemObj);
                                }


                                billItemObj.put("SaleFlows", jsonItemObj);
                                iterator = payFlows.iterator();

                                NotNetPayFlow payFlow = null;
                                JSONObject itemObj = null;
                                // count advances only for rows actually added, which keeps the
                                // PayFlows indexes contiguous; without it a skipped row would
                                // leave a null hole, since JSONArray.put at a higher index pads
                                // with null.
                                int count = 0;
                                while (iterator.hasNext())
                                {
                                    payFlow = (NotNetPayFlow) iterator.next();
                                    /**
                                     * 抹零所产生的金额为0的付款方式不用上传
                                     */
                                    if ((payFlow.payAmount == 0)
                                            && (payFlow.payFlag == ChangeType.SmallChange.ordinal()))
                                    {
                                        continue;
                                    }

                                    itemObj = new JSONObject();
                                    itemObj.put("RowNo", payFlow.rowNo);
                                    itemObj.put("PayFlag", payFlow.payFlag);
                                    itemObj.put("PaymentId", payFlow.paymentId);
                                    itemObj.put("PaymentName", payFlow.paymentName);
                                    itemObj.put("PaymentCode", payFlow.paymentCode);
                                    itemObj.put("CurrencyId", payFlow.currencyId);
                                    itemObj.put("CurrencyRate", payFlow.currencyRate);

                                    /*PaymentCode为SCO时上传PayScore和PayCardNo*/
                                    if (payFlow.paymentCode.equals("SCO"))
                                    {
                                        itemObj.put("PayScore", payFlow.sequence);
                                        itemObj.put("PayCardNo", payFlow.payCardNo);
                                    }

                                    // Any non-empty card number is sent, which for SCO rows
                                    // repeats the value put above.
                                    if (payFlow.payCardNo.length() > 0)
                                    {
                                        itemObj.put("PayCardNo", payFlow.payCardNo);
                                    }

                                    itemObj.put("PayOrderNo", payFlow.remark);

                                    /*上传时减去找零金额*/
                                    if (payFlow.changeAmount != 0.0D)
                                    {
                                        // The amount is sent net of change; e.g. a payment of 100
                                        // with 20 change is sent as PayAmt 80.
                                        itemObj.put("PayAmt", payFlow.payAmount - payFlow.changeAmount);
                                    }
                                    else
                                    {
                                        itemObj.put("PayAmt", payFlow.payAmount);
                                    }

                                    jsonItemObjs.put(count, itemObj);
                                    count++;
                                }


                                billItemObj.put("PayFlows", jsonItemObjs);

                                // Each request carries a BillList holding this single bill, plus
                                // session fields from the main activity's CloudUtil.
                                jsonarray.put(billItemObj);
                                jsonObj.put("AppName", this.mainActivity.cloudUtil.AppName());
                                jsonObj.put("PKV", this.mainActivity.cloudUtil.PKV());
                                jsonObj.put("TenantCode", this.mainActivity.cloudUtil.RequestTenantCode());
                                jsonObj.put("SessionKey", this.mainActivity.cloudUtil.RequestSessionKey());
                                jsonObj.put("BillList", jsonarray);

                                JSONObject opRet =
                                        HttpApi.requestWithTenant(this.context, "api/clientbill/offcommit", jsonObj,
                                                                  this.offCommitHandler);
                                // A non-null response marks the bill "Y", and a null response or a
                                // JSONException while building marks it "W". Other exceptions
                                // reach the outer catch and leave its state unchanged.
                                if (opRet != null)
                                {
                                    NotNetDao.updateDone("Y", currentBill.billNo);
                                }
                                else
                                {
                                    NotNetDao.updateDone("W", currentBill.billNo);
                                }
                            }
                            catch (JSONException e)
                            {
                                NotNetDao.updateDone("W", currentBill.billNo);
                            }
                        }
                    }
                    else
                    {
                        Log.v("sfdfsghhg", "检测到有网 没数据在");

                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupt from shutDown lands here, and the loop then ends through
                    // stopped.
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    // wait must hold this object's monitor, the same one wakeUp and shutDown
                    // notify on; after waking, the loop re-checks stopped and paused.
                    synchronized (this)
                    {
                        wait();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                Log.v("sfdfsghhg", "我被终端了");
            }
        }
        Log.v("sfdfsghhg", "我被终端了");
    }
}
