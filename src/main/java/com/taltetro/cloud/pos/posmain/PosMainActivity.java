package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.ListItemHolder;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.Product;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CloudDataDownloader;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.LocalServiceClient;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 销售主界面：左边单号、购物车与合计，右边商品类别与所选类别的商品。
 * 商品资料来自本机数据库（CloudDataDownloader 从云端下载）。
 */
public class PosMainActivity extends Activity {

    public static String TAG = "PosMainActivity";
    /** 本地服务需要重新连接 */
    public static boolean destroyed = false;
    /** 商品的显示方式：0 图片，1 文字（系统参数 item_lable） */
    static int labelStyle = 0;
    /** 购物车里选中的行 */
    static int selectedIndex = -1;

    ApplicationExt app;
    public CloudUtil cloudUtil;

    String billNo;
    ArrayList<SaleFlow> saleItems = new ArrayList<SaleFlow>();
    /** 购物车显示的行 */
    ArrayList<SaleFlow> saleFlowRows = new ArrayList<SaleFlow>();
    ArrayList<NotNetPayFlow> payFlows = new ArrayList<NotNetPayFlow>();
    List<ListItemHolder> categories = new ArrayList<ListItemHolder>();
    /** 购物车里各商品（按编码）的数量，显示在商品上 */
    Map<String, Integer> itemQty = new HashMap<String, Integer>();
    /** 购物车里各类别（按类别 Id）的数量，显示在类别上 */
    Map<Long, Integer> categoryQty = new HashMap<Long, Integer>();
    private ArrayList<Product> products = new ArrayList<Product>();

    SaleFlowAdapter saleFlowAdapter;
    private FoodPicAdapter foodAdapter;
    TextView tvBillNo;
    private TextView totalQtyText;
    private TextView totalAmountText;
    private LinearLayout categoryLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_main);
        app = (ApplicationExt) getApplicationContext();
        cloudUtil = new CloudUtil(this);
        labelStyle = "pic".equals(PosDatabase.getSysParm("item_lable", "pic")) ? 0 : 1;

        tvBillNo = (TextView) findViewById(R.id.tvBillNo);
        totalQtyText = (TextView) findViewById(R.id.tvTotalQty);
        totalAmountText = (TextView) findViewById(R.id.tvTotalAmount);
        categoryLayout = (LinearLayout) findViewById(R.id.llCategories);

        ListView saleFlowList = (ListView) findViewById(R.id.lvSaleFlow);
        saleFlowAdapter = new SaleFlowAdapter(this, saleFlowRows);
        saleFlowList.setAdapter(saleFlowAdapter);
        saleFlowList.setEmptyView(findViewById(R.id.tvEmptyCart));

        GridView itemGrid = (GridView) findViewById(R.id.gvItems);
        foodAdapter = new FoodPicAdapter(this, products);
        itemGrid.setAdapter(foodAdapter);

        billNo = CommonUtils.generateBillNo();
        formatBillNo();
        refreshTotal();
        showCategories();
        startLocalWork();
    }

    @Override
    protected void onDestroy() {
        ProgressUtil.dismiss();
        stopLocalClient();
        super.onDestroy();
    }

    /** 显示单号 */
    void formatBillNo() {
        tvBillNo.setText(getString(R.string.posmain_bill_no) + billNo);
    }

    /** 合计购物车的数量与金额 */
    void refreshTotal() {
        double qty = 0;
        double amount = 0;
        for (SaleFlow flow : saleItems) {
            qty += flow.qty;
            amount += flow.price * flow.qty + flow.flavorAddAmount;
        }
        DecimalFormat formatter = new DecimalFormat("#,##0.##");
        totalQtyText.setText(getString(R.string.posmain_total_qty, formatter.format(qty)));
        totalAmountText.setText(getString(R.string.posmain_total_amount, new DecimalFormat("#,##0.00").format(amount)));
    }

    /** 从数据库读出商品类别，显示并选中第一个 */
    void showCategories() {
        ArrayList<ListItemHolder> list = new ArrayList<ListItemHolder>();
        PosDatabase.queryCategories(list);
        categories = list;
        categoryLayout.removeAllViews();
        CategoryClickListener listener = new CategoryClickListener(this);
        for (int i = 0; i < list.size(); i++) {
            ListItemHolder holder = list.get(i);
            holder.index = i;
            TextView view = new TextView(this);
            view.setText(holder.name);
            view.setTag(holder.id);
            view.setTextSize(18);
            view.setGravity(android.view.Gravity.CENTER);
            view.setPadding(24, 0, 24, 0);
            view.setOnClickListener(listener);
            categoryLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            holder.textView = view;
        }
        if (list.isEmpty()) {
            products.clear();
            foodAdapter.notifyDataSetChanged();
        } else {
            showItemsByCategory(list.get(0).id);
        }
    }

    /** 标出所选类别，显示它的商品 */
    void showItemsByCategory(long categoryId) {
        for (ListItemHolder holder : categories) {
            holder.selected = holder.id == categoryId;
            if (holder.textView != null) {
                holder.textView.setTextColor(getResources().getColor(holder.selected ? R.color.main_accent : R.color.main_text));
            }
        }
        PosDatabase.queryItemsByCategoryId(categoryId, products);
        foodAdapter.notifyDataSetChanged();
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
    }

    /** 购物车清空时：类别上的数量清零 */
    void clearCategoryCounts() {
        for (ListItemHolder holder : categories) {
            holder.count = 0;
            if (holder.textView != null) {
                holder.textView.setText(holder.name);
            }
        }
    }

    // ---- 下载商品资料（SyncCallback、ActivityMessageHandler）与局域网副收银（LocalServiceClient） ----

    /** 主收银：要转给各副收银的单据（副收银的 ClientCode → 单据），由 /cy/SynchronizeOrder 取走 */
    public static HashMap serverBills = new HashMap();
    /** 主收银：上面的单据是新增还是放弃（"AddOrDelete" → "Add"/"Delete"） */
    public static HashMap serverMessages = new HashMap();
    ActivityMessageHandler progressHandler;
    /** 副收银（系统参数 AsClient 为 "1"）与主收银的连接，否则为 null */
    LocalServiceClient localClient;
    /** 未结（挂起）的单据数 */
    int pendingCount;

    /** 本机还没有商品类别（第一次打开）就先下载商品资料；副收银在资料齐备后连主收银 */
    private void startLocalWork() {
        progressHandler = new ActivityMessageHandler(this);
        if ("1".equals(PosDatabase.getSysParm("AsClient", "0"))) {
            localClient = new LocalServiceClient(this, PosDatabase.getSysParm("localServiceIp", ""),
                    PosDatabase.getSysParm("localServicePortSub", ""));
        }
        if (!PosDatabase.hasCategories()) {
            downloadItems();
        } else if (localClient != null) {
            localClient.connectLocalService(progressHandler);
        }
    }

    /** 停止与主收银的轮询和重连 */
    private void stopLocalClient() {
        if (localClient != null) {
            localClient.setCanSyncOrder(false);
            localClient.setCanSyncTable(false);
            localClient.stopReconnect();
        }
    }

    /** 从云端下载商品资料，进度与结果由 progressHandler 处理 */
    void downloadItems() {
        new CloudDataDownloader(this, progressHandler).startDownload();
    }

    /** state 1：结束，关闭进度框；2：显示 message */
    void showProgressState(int state, String message) {
        if (state == 1) {
            ProgressUtil.dismiss();
        } else if (state == 2) {
            ProgressUtil.setContext(this);
            ProgressUtil.show(message);
        }
    }

    /** 重新数一下未结的单据（副收银收到主收银转来的单据后） */
    public void refreshPendingCount() {
        pendingCount = PosDatabase.countBills();
    }
}
