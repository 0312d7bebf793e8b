/*
 * Drives the sales screen. onCreate reads system parameters, sets up printers, the customer
 * display and an optional second screen, hands this activity to listener and callback classes,
 * starts the offline-upload thread and registers two receivers that onDestroy unregisters. The
 * cart is held twice: saleItems has the product rows, and saleFlowRows has the displayed rows,
 * with each package followed by its details. refreshSaleItems must rebuild saleFlowRows after any
 * add or remove. Each cart change is written through PosDatabase and ends in refreshTotal, which
 * sets saleBill.saleMoney for payment. Holding stores the cart as a pending bill and starts a new
 * bill number.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.printer.control.GpioController;
import com.taltetro.cloud.dispaly.DisplayPort;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.SecondPresentation;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.CartManager;
import com.taltetro.cloud.pos.model.ItemRecord;
import com.taltetro.cloud.pos.model.ListItemHolder;
import com.taltetro.cloud.pos.model.NamedCode;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.Product;
import com.taltetro.cloud.pos.model.ProductInfo;
import com.taltetro.cloud.pos.model.RecordInfo;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.model.TotalsRecord;
import com.taltetro.cloud.pos.model.TradeInfo;
import com.taltetro.cloud.pos.print.BluetoothPrinter;
import com.taltetro.cloud.pos.print.PortEnumerator;
import com.taltetro.cloud.pos.print.PrintManager2;
import com.taltetro.cloud.pos.server.ConnectServerHandler;
import com.taltetro.cloud.pos.util.CloudDataDownloader;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.CustomerDisplay2;
import com.taltetro.cloud.pos.util.LocalServiceClient;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.NetSyncThread;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.posindisplay.PosinCashDrawer;
import com.taltetro.cloud.posindisplay.PosinDisplayUtil;
import com.taltetro.cloud.rpos.R;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售主界面：左边单号、购物车与合计，右边商品类别与所选类别的商品。
 * 商品资料来自本机数据库（CloudDataDownloader 从云端下载）；购物车的每一行同时存在
 * SaleFlows 表里（DataFlag 0），改动都写回数据库。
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
    Context context;

    /**
     * Bill number being built. Each new SaleFlow copies it, so it must be set before any item is
     * added, and resetSaleState replaces it after a hold.
     */
    String billNo;
    /** 当前单据：交易方式（销售/退货）、会员、操作员 */
    BillInfo saleBill = new BillInfo();
    /** 牌号 */
    String cardNo = "";
    /** 购物车的商品行，SaleFlow.position 是它在这里的序号 */
    ArrayList<SaleFlow> saleItems = new ArrayList<SaleFlow>();
    /** 购物车显示的行：每个商品行，后面跟着它的套餐明细行 */
    ArrayList<SaleFlow> saleFlowRows = new ArrayList<SaleFlow>();
    /**
     * Payments of the current bill; clearSaleItems empties it and splitSaleFlows copies it into
     * billPaysBackup.
     */
    ArrayList<NotNetPayFlow> payFlows = new ArrayList<NotNetPayFlow>();
    List<ListItemHolder> categories = new ArrayList<ListItemHolder>();
    /** 购物车里各商品（按编码）的数量，显示在商品上 */
    Map<String, Integer> itemQty = new HashMap<String, Integer>();
    /** 购物车里各类别（按类别 Id）的数量，显示在类别上 */
    Map<Long, Integer> categoryQty = new HashMap<Long, Integer>();
    /**
     * Products shown in the grid. The category and keyword queries write into this same list,
     * which foodAdapter also holds, so afterwards only notifyDataSetChanged is needed.
     */
    ArrayList<Product> products = new ArrayList<Product>();
    /** 买一送一、第二件半价：促销商品的 ModeType */
    int promoBuyGiftType = DiscountType.PromotionsToofer.getCode();
    /**
     * Both promo types are compared with a promotion's ModeType parsed as an int, so the values
     * matched are the DiscountType ordinals: 6 for buy-one-get-one and 7 for second-item half
     * price.
     */
    int promoHalfPriceType = DiscountType.PromotionsEvenHalfPrice.getCode();
    /** 营业员 */
    NamedCode memberInfo = new NamedCode();
    /** 查无此码、等待建档的商品 */
    ProductInfo pendingAddItem;
    /** 界面线程的消息（PosMainHandler：10 结算，11 询问建档，12 加入新建的商品……） */
    Handler mainHandler;
    MoreFuncPopup popupMenu;
    /**
     * Assigned in onResume, not onCreate, so it is null until the first resume.
     */
    PrintManager2 printHelper;
    BluetoothPrinter bluetoothPrinter;
    /**
     * Serial customer display, used only when the isPosin preference is neither 1 nor 3; it is
     * closed in onDestroy.
     */
    private CustomerDisplay2 customerDisplay;
    /** 顾客看的第二屏（系统参数 isOpenDoubleScreen 为 Y 且有第二个屏幕时） */
    SecondPresentation presentation;

    /**
     * Adapter over saleFlowRows. Its selected position is a displayed-row index, while the static
     * selectedIndex holds the saleItems index of the same row.
     */
    SaleFlowAdapter saleFlowAdapter;
    private FoodPicAdapter foodAdapter;
    TextView tvBillNo;
    TextView tvPending;
    EditText etBarcode;
    View layoutSearch;
    View ivShowSearch;
    private TextView totalQtyText;
    private TextView totalAmountText;
    private TextView billTypeText;
    private TextView pendingCountText;
    private LinearLayout categoryLayout;
    /** 离线单据的自动上传；网络断开时暂停，恢复时唤醒（FlagReceiver） */
    NetSyncThread netSyncThread;
    private ImageView networkIcon;
    private FlagReceiver flagReceiver;
    private RefreshReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_main);
        // The cast only works when the manifest names ApplicationExt as the application class;
        // otherwise it throws ClassCastException.
        app = (ApplicationExt) getApplicationContext();
        context = this;
        cloudUtil = new CloudUtil(this);
        netSyncThread = new NetSyncThread(this, this);
        // Only the exact text pic, which is also the default, gives picture labels; any other
        // value gives text labels.
        labelStyle = "pic".equals(PosDatabase.getSysParm("item_lable", "pic")) ? 0 : 1;
        mainHandler = new PosMainHandler(this);
        bluetoothPrinter = new BluetoothPrinter(this, new PosMessageHandler(this));
        customerDisplay = new CustomerDisplay2();
        Display[] displays = CommonUtils.getDisplays(this);
        // The second screen needs the parameter to be exactly Y and at least two displays.
        // Otherwise presentation stays null, which onDestroy and sendToCustomerDisplay check
        // before use.
        if ("Y".equals(PosDatabase.getSysParm("isOpenDoubleScreen", "N")) && displays != null && displays.length > 1) {
            DisplayMetrics metrics = new DisplayMetrics();
            // The pixel size of display index 1 is passed to the presentation.
            displays[1].getMetrics(metrics);
            presentation = new SecondPresentation(this, displays[1], metrics.widthPixels, metrics.heightPixels);
            presentation.show();
        }
        // 口味
        CartManager.rebuildIndex();

        tvBillNo = (TextView) findViewById(R.id.tvBillNo);
        billTypeText = (TextView) findViewById(R.id.tvBillType);
        totalQtyText = (TextView) findViewById(R.id.tvTotalQty);
        totalAmountText = (TextView) findViewById(R.id.tvTotalAmount);
        categoryLayout = (LinearLayout) findViewById(R.id.llCategories);
        tvPending = (TextView) findViewById(R.id.tvPending);
        pendingCountText = (TextView) findViewById(R.id.tvPendingCount);
        etBarcode = (EditText) findViewById(R.id.etBarcode);
        networkIcon = (ImageView) findViewById(R.id.ivNetwork);
        layoutSearch = findViewById(R.id.layoutSearch);
        ivShowSearch = findViewById(R.id.ivShowSearch);
        etBarcode.setOnKeyListener(new SearchKeyListener(this));
        findViewById(R.id.btnSearch).setOnClickListener(new SearchClickListener(this));
        ivShowSearch.setOnClickListener(new SearchOpenClickListener(this));
        findViewById(R.id.btnMore).setOnClickListener(new EmptyCartClickListener(this));
        ButtonClickListener buttons = new ButtonClickListener(this);
        findViewById(R.id.ll_clear_list).setOnClickListener(buttons);
        findViewById(R.id.btnPosPay).setOnClickListener(buttons);
        findViewById(R.id.btn_postmain_other_pay).setOnClickListener(buttons);
        findViewById(R.id.ll_posmain_pending).setOnClickListener(buttons);

        ListView saleFlowList = (ListView) findViewById(R.id.lvSaleFlow);
        saleFlowAdapter = new SaleFlowAdapter(this, saleFlowRows);
        saleFlowAdapter.listener = new CartItemHandler(this);
        saleFlowList.setAdapter(saleFlowAdapter);
        saleFlowList.setEmptyView(findViewById(R.id.tvEmptyCart));
        saleFlowList.setOnItemClickListener(new ItemClickListener(this));

        GridView itemGrid = (GridView) findViewById(R.id.gvItems);
        foodAdapter = new FoodPicAdapter(this, products);
        itemGrid.setAdapter(foodAdapter);
        itemGrid.setOnItemClickListener(new MoreFuncItemClickListener(this));

        // A new bill starts here with the logged-in user as operator. Every SaleFlow added later
        // copies billNo, so this must run before any item is added.
        billNo = CommonUtils.generateBillNo();
        saleBill.billNo = billNo;
        saleBill.operatorCode = app.username;
        // The labels, totals, category strip and pending count are drawn from this empty starting
        // state before any background work begins.
        formatBillNo();
        refreshBillType();
        refreshTotal();
        showCategories();
        refreshPendingCount();
        // startLocalWork may launch a full product download when no categories exist yet, or
        // connect a client till to its main till.
        startLocalWork();
        netSyncThread.start();
        // The first network state comes from ApplicationExt.isDebugMode. false pauses the upload
        // thread that was just started, and true wakes it.
        setNetworkIcon(ApplicationExt.isDebugMode);
        // Both receivers are kept in fields so onDestroy can unregister the very same instances.
        registerReceiver(flagReceiver = new FlagReceiver(this), new IntentFilter("net_work_status_action"));
        registerReceiver(refreshReceiver = new RefreshReceiver(this), new IntentFilter("update_pending_action"));
    }

    /** 回到销售界面（例如从设置界面）：按现在的设置重取打印机 */
    @Override
    protected void onResume() {
        super.onResume();
        // A print thread started before this resume keeps the older instance it was handed; only
        // later threads see the new one.
        printHelper = new PrintManager2();
    }

    @Override
    protected void onDestroy() {
        ProgressUtil.dismiss();
        customerDisplay.close();
        if (presentation != null) {
            presentation.dismiss();
        }
        stopLocalClient();
        netSyncThread.shutDown();
        bluetoothPrinter.stop();
        // Unregisters both receivers registered in onCreate; leaving them registered would keep
        // the destroyed activity referenced.
        unregisterReceiver(flagReceiver);
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /** 显示单号 */
    void formatBillNo() {
        tvBillNo.setText(getString(R.string.posmain_bill_no) + billNo);
    }

    /** 网络图标；网络恢复时唤醒离线单据的上传，断开时让它暂停 */
    void setNetworkIcon(boolean flag) {
        networkIcon.setImageResource(flag ? R.drawable.ic_network_on : R.drawable.ic_network_off);
        if (flag)
            netSyncThread.wakeUp();
        else
            netSyncThread.paused = true;
    }

    /** 显示单据的交易方式：销售或退货 */
    void refreshBillType() {
        boolean isReturn = saleBill.saleWay == SaleWay.RETURN;
        billTypeText.setText(isReturn ? R.string.posmain_bill_return : R.string.posmain_bill_sale);
        billTypeText.setTextColor(getResources().getColor(isReturn ? R.color.main_accent : R.color.main_text));
    }

    /** 购物车的合计金额 */
    double saleTotal() {
        // Sums price times quantity plus the flavor surcharge of each product row; package details
        // are not in saleItems and add nothing. Example: 12.50 x 2 and 8.00 x 1 with a 1.50
        // surcharge give 25 + 9.5 = 34.5. Return rows carry negative quantities, so their price
        // terms are negative. The sum is not rounded here.
        double amount = 0;
        for (SaleFlow flow : saleItems) {
            amount += flow.price * flow.qty + flow.flavorAddAmount;
        }
        return amount;
    }

    /** 合计购物车的数量与金额（也是本单的 saleMoney，结算窗口按它收款） */
    void refreshTotal() {
        // Rounding to two places removes floating-point noise from the raw sum; saleMoney is the
        // amount the payment dialog collects.
        saleBill.saleMoney = CommonUtils.roundDecimal(saleTotal(), 2);
        double qty = 0;
        for (SaleFlow flow : saleItems) {
            qty += flow.qty;
        }
        // The pattern drops trailing zeros, so a quantity of 3.0 shows as 3 and 1.50 as 1.5; the
        // amount below always shows two decimals.
        DecimalFormat formatter = new DecimalFormat("#,##0.##");
        totalQtyText.setText(getString(R.string.posmain_total_qty, formatter.format(qty)));
        totalAmountText.setText(getString(R.string.posmain_total_amount, new DecimalFormat("#,##0.00").format(saleBill.saleMoney)));
    }

    /** 删除一行之后：合计与客显 */
    void updateTotal() {
        refreshTotal();
        updateCustomerDisplay();
    }

    /** 某一行从数据库重读之后：列表与合计 */
    void updateAmountDisplay() {
        saleFlowAdapter.notifyDataSetChanged();
        refreshTotal();
    }

    /** 按 saleItems 重排序号、行号，重建显示的行 */
    void refreshSaleItems() {
        // Rebuilds the display list. position is the saleItems index, shared by a package and its
        // details, and rowNo is the 1-based index in saleFlowRows. Example: A, then package P with
        // details d1 and d2, then B give A(0,1), P(1,2), d1(1,3), d2(1,4), B(2,5).
        saleFlowRows.clear();
        for (int i = 0; i < saleItems.size(); i++) {
            SaleFlow flow = saleItems.get(i);
            flow.position = i;
            saleFlowRows.add(flow);
            flow.rowNo = saleFlowRows.size();
            if (flow.packageDetails != null) {
                for (SaleFlow detail : flow.packageDetails) {
                    detail.position = i;
                    saleFlowRows.add(detail);
                    detail.rowNo = saleFlowRows.size();
                }
            }
        }
    }

    /** 从数据库读出商品类别，显示并选中第一个 */
    void showCategories() {
        // Categories go into a new list that then replaces the field, and the strip is emptied
        // first, so no holder or view from an earlier call survives.
        ArrayList<ListItemHolder> list = new ArrayList<ListItemHolder>();
        PosDatabase.queryCategories(list);
        categories = list;
        categoryLayout.removeAllViews();
        CategoryClickListener listener = new CategoryClickListener(this);
        for (int i = 0; i < list.size(); i++) {
            ListItemHolder holder = list.get(i);
            // index is the holder's place in the strip, and the view's tag carries the category
            // id. The text view is kept on the holder so counts and highlight can be redrawn
            // later.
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
        // With no categories the grid is emptied; otherwise the first category is selected and its
        // products loaded.
        if (list.isEmpty()) {
            products.clear();
            foodAdapter.notifyDataSetChanged();
        } else {
            showItemsByCategory(list.get(0).id);
        }
    }

    /** 标出所选类别，显示它的商品 */
    void showItemsByCategory(long categoryId) {
        // Highlight is by id, so a categoryId that matches no holder leaves nothing highlighted
        // while the query still runs.
        for (ListItemHolder holder : categories) {
            holder.selected = holder.id == categoryId;
            if (holder.textView != null) {
                holder.textView.setTextColor(getResources().getColor(holder.selected ? R.color.main_accent : R.color.main_text));
            }
        }
        // The query writes into products, the list foodAdapter displays, so the grid only needs a
        // refresh.
        PosDatabase.queryItemsByCategoryId(categoryId, products);
        foodAdapter.notifyDataSetChanged();
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // With no focused view the decor view's window token is used, so the keyboard still
        // closes.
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

    /** 按购物车重新数各商品、各类别的数量，显示在商品与类别上（套餐明细不算） */
    void recountCategories() {
        // Counts are rebuilt from scratch on every call, which lets adds, quantity changes and
        // deletions all reuse this. Package details are not in saleItems and are not counted.
        itemQty.clear();
        categoryQty.clear();
        for (SaleFlow flow : saleItems) {
            // Each row adds the whole part of its absolute quantity, so a return row of -1 counts
            // as 1 and a quantity of 1.5 counts as 1. Example: rows of item X with quantities 1
            // and 2 in category 5 give itemQty X=3, and category 5 is labelled with its name and
            // (3).
            int qty = (int) Math.abs(flow.qty);
            Integer count = itemQty.get(flow.itemCode);
            itemQty.put(flow.itemCode, (count == null ? 0 : count) + qty);
            count = categoryQty.get(flow.categoryId);
            categoryQty.put(flow.categoryId, (count == null ? 0 : count) + qty);
        }
        for (ListItemHolder holder : categories) {
            Integer count = categoryQty.get(holder.id);
            holder.count = count == null ? 0 : count;
            if (holder.textView != null) {
                holder.textView.setText(holder.count > 0 ? holder.name + "(" + holder.count + ")" : holder.name);
            }
        }
        // The grid is redrawn so its cells can show the new per-item counts.
        foodAdapter.notifyDataSetChanged();
    }

    /** 一行的数量加了一：商品与类别上的数量跟着购物车 */
    void increaseItemCounts(SaleFlow flow, int promoType, ItemRecord promotion) {
        recountCategories();
    }

    /** 一行的数量减了一 */
    void decreaseItemCounts(SaleFlow flow, int promoType, ItemRecord promotion) {
        recountCategories();
    }

    /** 商品上点了一下、加入购物车之后：刷新数量（商品格子上的和类别上的） */
    void updateItemRow(int position, View view, RecordInfo item, ItemRecord promotion) {
        // The clicked cell is patched from itemQty after the recount. view is null when the add
        // came from a single keyword match, and then only the grid refresh shows the count.
        recountCategories();
        if (view != null) {
            TextView countView = (TextView) view.findViewById(R.id.tv_num);
            Integer count = itemQty.get(item.code);
            if (countView != null && count != null) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(count + "");
            }
        }
    }

    /**
     * 促销是否对当前顾客有效。limit 是促销的会员类别：会员（会员 Id 不为 0、不是 N 类）要大于 -2，
     * 其他顾客要小于 0；没有限定的不算。
     */
    private boolean isPromotionFor(String limit) {
        // Example: limit -1 applies to members (-1 > -2) and to others (-1 < 0); -2 applies only
        // to non-members; 3 only to members; an empty limit to nobody.
        if (TextUtils.isEmpty(limit))
            return false;
        int value = CommonUtils.parseIntSafe(limit);
        if (saleBill.memberInfo.id != 0 && !"N".equalsIgnoreCase(saleBill.memberInfo.isSaving))
            return value > -2;
        return value < 0;
    }

    /**
     * 加一行商品：price 是售价，originalPrice 是原价，spec 是规格名。数量 1（退货为 -1）。
     * 第二件半价的商品，每第二行按半价；买一送一的赠品行（售价 0）记为买一送一。
     * 套餐带上它的明细行。加入后选中这一行。
     */
    void addSaleItem(RecordInfo item, double price, String spec, double originalPrice) {
        SaleFlow flow = new SaleFlow();
        flow.billNo = billNo;
        flow.itemId = item.id;
        flow.itemCode = item.code;
        flow.itemName = item.name;
        // RecordInfo fields are reused under other names here: createTime fills categoryId, extra
        // fills both discount flags, operator fills pic and terminal fills printNo.
        flow.categoryId = item.createTime;
        flow.originalPrice = originalPrice;
        flow.price = price;
        // A return bill adds each row at -1, which makes the row amount and the bill total
        // negative.
        flow.qty = saleBill.saleWay == SaleWay.RETURN ? -1 : 1;
        flow.isDiscount = item.extra;
        flow.isDiscounted = item.extra;
        flow.pic = item.operator;
        flow.printNo = item.terminal;
        flow.itemSpecName = spec;
        // The salesman chosen for this bill, if any, is stamped on each new row.
        flow.salesmanId = memberInfo.id;
        flow.salesmanCode = memberInfo.code;
        flow.packageType = "0";
        flow.type = 1;
        ItemRecord promotion = PosDatabase.queryPromotionByItemId(item.id);
        if (promotion != null) {
            int promoType = CommonUtils.parseIntSafe(promotion.modeType);
            // A zero-priced row of a buy-one-get-one item is the free gift that addSearchItem adds
            // after the paid row. It is only tagged and keeps price 0, and the member limit is not
            // checked again here.
            if (promoType == promoBuyGiftType && price == 0) {
                flow.discountType = DiscountType.PromotionsToofer;
            } else if (promoType == promoHalfPriceType && isPromotionFor(promotion.promoLimit)) {
                // Counts rows, not quantities, of the same item already in the cart. An odd count
                // makes this row the second, fourth and so on, at half price. Example: a 15.00
                // item with one earlier row is priced 7.50, and a third row finds two and stays at
                // 15.00. One row raised to quantity 3 still counts once.
                int lines = 0;
                for (SaleFlow other : saleItems) {
                    if (other.itemId == item.id)
                        lines++;
                }
                if (lines % 2 == 1) {
                    flow.price = CommonUtils.roundDecimal(price / 2, 2);
                    flow.discountType = DiscountType.PromotionsEvenHalfPrice;
                }
            }
        }
        // amount uses the possibly halved price and leaves out the flavor surcharge, which
        // saleTotal adds separately.
        flow.amount = CommonUtils.roundDecimal(flow.qty * flow.price, 2);
        // ItemType 1 是套餐
        if ("1".equals(item.status)) {
            // Package rows become type 2 with packageType 1, and their details become type 3 with
            // packageType 2. loadFetchedItems relies on these types to reattach details to their
            // package.
            flow.packageType = "1";
            flow.type = 2;
            flow.packageDetails = new ArrayList<SaleFlow>();
            // Each detail record is read as a TotalsRecord: its count is looked up as the child
            // item id, and its total gives the quantity per package. A child that is no longer
            // found is skipped.
            for (Object o : PosDatabase.queryItemDetails(item.id)) {
                TotalsRecord detail = (TotalsRecord) o;
                RecordInfo child = PosDatabase.queryItemById(detail.count);
                if (child == null)
                    continue;
                SaleFlow childFlow = new SaleFlow();
                childFlow.billNo = billNo;
                childFlow.itemId = child.id;
                childFlow.itemCode = child.code;
                childFlow.itemName = child.name;
                childFlow.categoryId = child.createTime;
                childFlow.originalPrice = child.amount;
                // Detail quantity follows the package row's quantity, so on a return bill the
                // details are negative too.
                childFlow.qty = detail.total * flow.qty;
                childFlow.isDiscount = child.extra;
                childFlow.isDiscounted = child.extra;
                childFlow.pic = child.operator;
                childFlow.printNo = child.terminal;
                childFlow.packageType = "2";
                childFlow.type = 3;
                childFlow.packageItemId = item.id;
                flow.packageDetails.add(childFlow);
            }
        }
        // The row is added to the cart and the display rebuilt before the database insert, so an
        // insert failure only shows a toast and the row stays in the cart.
        saleItems.add(flow);
        refreshSaleItems();
        try {
            // The package row is inserted before its details.
            PosDatabase.insertSaleFlow(flow);
            if (flow.packageDetails != null) {
                for (SaleFlow detail : flow.packageDetails) {
                    PosDatabase.insertSaleFlow(detail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, e.toString(), 3);
        }
        // The adapter gets the displayed-row index of the new row, and selectedIndex gets its
        // saleItems index.
        saleFlowAdapter.setSelectedPosition(saleFlowRows.indexOf(flow));
        selectedIndex = flow.position;
        saleFlowAdapter.notifyDataSetChanged();
        refreshTotal();
        updateCustomerDisplay();
    }

    /** 按 Id 把商品加入购物车（新建档的商品） */
    void addItemById(long id) {
        // The stored sale price serves as both price and original price, with no spec and no
        // buy-one-get-one gift row; an unknown id does nothing.
        RecordInfo item = PosDatabase.queryItemById(id);
        if (item == null)
            return;
        addSaleItem(item, item.amount, "", item.amount);
        recountCategories();
    }

    /**
     * 点了商品格子（position 是它在列表里的序号）：有规格的先选规格；没有的直接加入购物车，
     * 买一送一的商品同时加一行赠品。
     */
    static void addSearchItem(PosMainActivity activity, int position, View view) {
        // A position outside the current grid list is ignored.
        if (position < 0 || position >= activity.products.size())
            return;
        // The record is read again by id because the grid holds Product entries and addSaleItem
        // needs a RecordInfo.
        RecordInfo item = PosDatabase.queryItemById(activity.products.get(position).id);
        if (item == null)
            return;
        ItemRecord promotion = PosDatabase.queryPromotionByItemId(item.id);
        String limit = promotion == null ? null : promotion.promoLimit;
        // An item with a spec opens SpecDialog at half the screen size and returns; nothing is
        // added here in that case.
        if (PosDatabase.queryItemSpec(item.id) != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // 规格的价格就是该规格的售价
            new SpecDialog(activity, dm.widthPixels / 2, dm.heightPixels / 2, item, promotion, item.id, 0, position, view, limit).show();
            return;
        }
        activity.addSaleItem(item, item.amount, "", item.amount);
        // The zero-priced gift row is added only for a buy-one-get-one promotion that is valid for
        // this customer; addSaleItem then tags it by its zero price.
        if (promotion != null && CommonUtils.parseIntSafe(promotion.modeType) == activity.promoBuyGiftType
                && activity.isPromotionFor(limit)) {
            activity.addSaleItem(item, 0, "", item.amount);
        }
        activity.updateItemRow(position, view, item, promotion);
    }

    /**
     * 按编码、助记码、名称或条码查商品，找到的显示在商品区；只有一个时直接加入购物车。
     * 一个也没有时，交给 11 号消息询问是否建档。
     */
    static void searchByKeyword(PosMainActivity activity, String keyword) {
        keyword = keyword.trim();
        activity.etBarcode.post(new ClearInputRunnable(activity));
        if (keyword.length() == 0)
            return;
        // Matches replace the grid's products, and every category loses its highlight because the
        // grid no longer shows a single category.
        PosDatabase.queryItemsByKeyword(keyword, activity.products, null);
        for (ListItemHolder holder : activity.categories) {
            holder.selected = false;
            if (holder.textView != null)
                holder.textView.setTextColor(activity.getResources().getColor(R.color.main_text));
        }
        activity.foodAdapter.notifyDataSetChanged();
        // One match is added as if its cell were clicked, without a cell view. No match keeps the
        // keyword as barcode and code of a pending item and posts message 11. Several matches are
        // only shown.
        if (activity.products.size() == 1) {
            addSearchItem(activity, 0, null);
        } else if (activity.products.isEmpty()) {
            ProductInfo product = new ProductInfo();
            product.barcode = keyword;
            product.itemCode = keyword;
            product.unitName = "";
            activity.pendingAddItem = product;
            activity.mainHandler.sendMessage(activity.mainHandler.obtainMessage(11, product));
        }
    }

    /** 查无此码：allowed 时问是否建档（AddSaleDialog），否则只提示 */
    void askAddSaleItem(boolean allowed, ProductInfo product) {
        // pendingAddItem is cleared on both paths; the product goes on with the dialog's Yes
        // listener.
        pendingAddItem = null;
        if (!allowed) {
            ToastUtil.show(this, getString(R.string.posmain_item_not_found, product.barcode), 0);
            return;
        }
        new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.posmain_item_create_ask, product.barcode))
                .setPositiveButton(getString(R.string.YES), new DetailDialogClickListener(this, product))
                .setNegativeButton(getString(R.string.NO), null).create().show();
    }

    /** 打开一行的编辑窗口（数量、价格、折扣、口味、删除）；type 2 的套餐没有口味，3 的明细不能改 */
    static void openSaleItem(PosMainActivity activity, SaleFlow flow, int type) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        new SaleFoodDetailDialog(activity, activity, flow, dm.widthPixels, dm.heightPixels, type).show();
    }

    /**
     * 改一行（row 是显示的行）的数量为 qty（退货为负），口味加价随数量变，存进数据库。
     * 点的是这一行本身（position 相同）且 refreshRow 时，直接改它的数量、金额与口味文字。
     */
    static void updateItemQuantity(PosMainActivity activity, double qty, int position, TextView qtyView,
            TextView amountView, TextView flavorView, boolean refreshRow, int row) {
        // row indexes saleFlowRows, so it may be a package detail; an out-of-range row is ignored.
        if (row < 0 || row >= activity.saleFlowRows.size())
            return;
        SaleFlow flow = activity.saleFlowRows.get(row);
        double oldQty = flow.qty;
        // qty arrives positive; return bills store it negated.
        flow.qty = activity.saleBill.saleWay == SaleWay.RETURN ? -qty : qty;
        // The flavor surcharge scales with the quantity ratio. Example: 3.00 at quantity 2 becomes
        // 4.50 at quantity 3. A row at quantity 0 keeps its surcharge, which also avoids dividing
        // by zero.
        if (oldQty != 0)
            flow.flavorAddAmount = CommonUtils.roundDecimal(flow.flavorAddAmount * flow.qty / oldQty, 2);
        flow.amount = CommonUtils.roundDecimal(flow.qty * flow.price, 2);
        PosDatabase.updateSaleFlow(flow);
        // The passed row views are patched only when refreshRow is set and position is this row's
        // saleItems index; otherwise only the totals below change.
        if (refreshRow && flow.position == position) {
            qtyView.setText(SaleFlowAdapter.formatQty(flow));
            amountView.setText(SaleFlowAdapter.formatAmount(flow));
            // Flavor text is rebuilt only when flavor ids exist and are not the literal text null.
            if (!TextUtils.isEmpty(flow.flavorsIds) && !"null".equals(flow.flavorsIds))
                flavorView.setText(CartManager.describeItems(flow.flavorsIds, flow.qty, flow, activity.saleFlowRows, 0));
        }
        // Only totals are refreshed here; unlike updateItemAmount, item and category counts are
        // not recounted.
        activity.refreshTotal();
    }

    /** 长按“+”：数字键盘输入第 position 行的数量（ItemQuantityListener） */
    static void updateItemPrice(PosMainActivity activity, int position, ItemRecord promotion, double price) {
        // This only builds the keypad. The change itself happens in ItemQuantityListener, which
        // receives position, promotion and price.
        NumberInputDialog dialog = new NumberInputDialog(activity, activity.getString(R.string.posmain_saleflow_qnty));
        dialog.callback = new ItemQuantityListener(activity, position, promotion, price, dialog);
        dialog.show();
    }

    /** 把第 position 个商品行的数量改为 qty（退货为负），存进数据库 */
    void updateItemAmount(double qty, int position, ItemRecord promotion) {
        // position indexes saleItems, product rows only, unlike the displayed row used by
        // updateItemQuantity; the surcharge is scaled the same way.
        if (position < 0 || position >= saleItems.size())
            return;
        SaleFlow flow = saleItems.get(position);
        double oldQty = flow.qty;
        flow.qty = saleBill.saleWay == SaleWay.RETURN ? -qty : qty;
        if (oldQty != 0)
            flow.flavorAddAmount = CommonUtils.roundDecimal(flow.flavorAddAmount * flow.qty / oldQty, 2);
        flow.amount = CommonUtils.roundDecimal(flow.qty * flow.price, 2);
        PosDatabase.updateSaleFlow(flow);
        saleFlowAdapter.notifyDataSetChanged();
        recountCategories();
        refreshTotal();
    }

    /** 删掉 list（saleItems）里的第 position 行及其套餐明细，数据库里也删 */
    static void removeSaleItem(PosMainActivity activity, int position, ArrayList<SaleFlow> list) {
        // Called with saleItems, so position is a saleItems index; an out-of-range position does
        // nothing.
        if (position < 0 || position >= list.size())
            return;
        // The row leaves memory first. If the database delete fails, only a toast shows and the
        // row stays out of the cart.
        SaleFlow flow = list.remove(position);
        try {
            // 从后往前删：每删一行，数据库把它后面的行号减一
            if (flow.packageDetails != null) {
                for (int i = flow.packageDetails.size() - 1; i >= 0; i--) {
                    PosDatabase.deleteSaleFlow(flow.packageDetails.get(i));
                }
            }
            PosDatabase.deleteSaleFlow(flow);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(activity, e.toString(), 3);
        }
        // The rebuild renumbers the rows that followed, so the selection is cleared rather than
        // left on a shifted index.
        activity.refreshSaleItems();
        activity.saleFlowAdapter.setSelectedPosition(-1);
        selectedIndex = -1;
        activity.saleFlowAdapter.notifyDataSetChanged();
        activity.recountCategories();
        activity.refreshTotal();
    }

    /** 删掉第 index 个商品行（编辑窗口的删除） */
    void removeSaleItem(int index) {
        removeSaleItem(this, index, saleItems);
    }

    /** 清空购物车：有删单权限的直接清，没有的先请有权限的人授权 */
    void cancelAllItems() {
        if (CommonUtils.checkGrant(app.screenWidth, PosRight.DeleteBill.getCode())) {
            clearSaleItems();
        } else {
            CommonUtils.showGrantMessage(this, R.string.grant_title_015, PosRight.DeleteBill, new ClearCallback(this));
        }
    }

    /** 清掉本单的商品行与付款（数据库里未结的一并删除），牌号、会员与营业员 */
    void clearSaleItems() {
        // A database failure is only logged; the in-memory cart is cleared regardless.
        try {
            PosDatabase.deleteUnsettledRows();
        } catch (Exception e) {
            e.printStackTrace();
        }
        saleItems.clear();
        saleFlowRows.clear();
        payFlows.clear();
        cardNo = "";
        memberInfo = new NamedCode();
        saleBill.memberInfo = new TradeInfo();
        findViewById(R.id.tvMemberInfo).setVisibility(View.GONE);
        saleFlowAdapter.setSelectedPosition(-1);
        selectedIndex = -1;
        saleFlowAdapter.notifyDataSetChanged();
        foodAdapter.notifyDataSetChanged();
        refreshTotal();
        // With the selection cleared and the cart empty, the customer display gets 0.00 for both
        // price and total.
        updateCustomerDisplay();
    }

    /** 营业员：输入营业员编号，云端查到后记到本单各行（MemberInfoCallback） */
    public void showSalesmanDialog(View view) {
        new SalesmanDialog(this, new MemberInfoCallback(this)).show();
    }

    /** 更多功能的菜单（付款开始后不再打开） */
    void showMoreMenu(View anchor) {
        popupMenu = new MoreFuncPopup(this, new InputCallback(this));
        popupMenu.showAsDropDown(anchor);
    }

    /** 菜单关闭：下次重新建，退货项的文字跟着单据 */
    void closeMoreMenu() {
        popupMenu = null;
    }

    /** 更多功能菜单的各项 */
    void handleFunctionKey(String key) {
        // Keys are matched as exact, case-sensitive text; an unknown key is only logged.
        Log.d(TAG, "function " + key);
        if ("return".equals(key)) {
            // 切换销售/退货：购物车里已有商品时不能切换
            if (saleItems.size() > 0) {
                ToastUtil.show(this, getString(R.string.posmain_return_clear_first), 0);
                return;
            }
            // Only RETURN switches back to SALE; any other saleWay becomes RETURN.
            saleBill.saleWay = saleBill.saleWay == SaleWay.RETURN ? SaleWay.SALE : SaleWay.RETURN;
            refreshBillType();
            // 按小票退货；关掉它仍是退货状态，可无小票退货
            if (saleBill.saleWay == SaleWay.RETURN)
                new ReturnByBillNoDialog(this, billNo).show();
        } else if ("opencash".equals(key)) {
            // 开钱箱，按机型
            String isPosin = getSharedPreferences("isPosin", Context.MODE_PRIVATE).getString("isPosin", "0");
            // The drawer method follows the isPosin preference. Its default, 0, falls through to
            // the receipt-printer branch.
            if (isPosin.equals("3")) {
                DisplayPort display = DisplayPort.getDisplay();
                if (display != null) {
                    display.reset();
                }
            } else if (isPosin.equals("1")) {
                new PosinCashDrawer(this).openDrawer();
            } else if ("1565902".equals(isPosin)) {
                startCashBoxThread();
            } else if ("66".equals(isPosin)) {
                openCashBoxT508A();
            } else {
                startPrintTask();
            }
        } else if ("member".equals(key)) {
            // The member key reuses the checkout listener's click, with a null view.
            new CheckoutClickListener(this).onClick(null);
        } else if ("downitems".equals(key)) {
            downloadItems();
        } else if ("setting".equals(key)) {
            startActivity(new Intent(this, com.taltetro.cloud.pos.SettingActivity.class));
        } else if ("passcode".equals(key)) {
            startActivity(new Intent(this, com.taltetro.cloud.pos.PassCodeActivity.class));
        } else if ("userbinding".equals(key)) {
            startActivity(new Intent(this, com.taltetro.cloud.pos.UserbindingActivity.class));
        } else if ("Backstage".equals(key)) {
            new LoginWebClickListener(this).onClick(null);
        } else if ("transactionQuery".equals(key)) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            new PosTransactionQueryDialog(this, app, this, dm.widthPixels, dm.heightPixels).show();
        } else if ("report".equals(key)) {
            new CashReportDialog(this, this, getResources().getDisplayMetrics().heightPixels * 4 / 5).show();
        } else if ("notnetdata".equals(key)) {
            new ReturnByBillDialog(this, this).show();
        } else if ("actionLogOut".equals(key)) {
            // 回到登录页
            onBackPressed();
        }
    }

    /** 钱箱接在 gpio161 上的机型 */
    void startCashBoxThread() {
        // The pulse runs on a new thread, leaving the UI thread free.
        new Thread(new GpioPulseRunnable(this)).start();
    }

    /** 钱箱由 /dev/ctrl_gpio 控制的机型：拉高一秒 */
    static void openCashBoxT508A() {
        // This runs on the caller's thread and sleeps there for one second; when called from
        // handleFunctionKey, that is the UI thread.
        GpioController.setGpioState(true);
        SystemClock.sleep(1000);
        GpioController.setGpioState(false);
        LogUtil.saveOperationLog("开钱箱", null, null, 0.0, 0.0, null, "开钱箱", null);
    }

    /** 其他机型：由小票打印机开钱箱 */
    void startPrintTask() {
        // Uses the printHelper built at the last onResume.
        new BluetoothPrinterThread(this, printHelper).start();
    }

    /** 连接设置里的蓝牙打印机 */
    void connectBluetoothPrinter() {
        // An empty address, or a device without a Bluetooth adapter, leaves the printer untouched.
        String address = PosDatabase.getSysParm("BluePrinterAddress", "");
        if (address.length() > 0 && android.bluetooth.BluetoothAdapter.getDefaultAdapter() != null) {
            bluetoothPrinter.setSelectedDevice(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
            bluetoothPrinter.start();
        }
    }

    /** 往 GPIO 的 value 文件写值 */
    static void setGpioValue(String path, String value) {
        // Writes the value followed by a newline; any failure, such as a missing path, is only
        // logged.
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write((value + "\n").getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 登录云后台网页；没有权限时只提示 */
    static void openWebUrl(PosMainActivity activity, boolean hasPermission) {
        // Without permission, only a toast shows. shortLogin N logs in by account with
        // LastLoginCode; any other value, y by default, logs in by tenant code and OperatorCode.
        // Both forms send the encrypted operator password and the PKV value in the query string.
        if (!hasPermission) {
            ToastUtil.showToast(activity, R.string.grant_no_msg, 2, false);
            return;
        }
        String strShortLogin = PosDatabase.getSysParm("shortLogin", "y");
        String strCode = PosDatabase.getSysParm("OperatorCode", "");
        String strPass = activity.cloudUtil.Encrypt(PosDatabase.getSysParm("OperatorPwd", ""));
        String url;
        if (strShortLogin.equalsIgnoreCase("N")) {
            url = String.format("%sAccount/Login?LoginType=%s&UserAccount=%s&Password=%s&PKV=%s&returnUrl=%s",
                    "https://passport.cloudpos.example/", "0", PosDatabase.getSysParm("LastLoginCode", ""), strPass, activity.cloudUtil.PKV(), "http://app.cloudpos.example/");
        } else {
            url = String.format("%sAccount/Login?LoginType=%s&TenantCode=%s&UserAccountN=%s&PasswordN=%s&PKV=%s&returnUrl=%s",
                    "https://passport.cloudpos.example/", "1", PosDatabase.getSysParm("TenantCode", ""), strCode, strPass, activity.cloudUtil.PKV(), "http://app.cloudpos.example/");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no app can handle ACTION_VIEW, startActivity throws and a toast reports that there is
        // no browser.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(activity.getString(R.string.warning_do_not_have_browser), activity, Toast.LENGTH_LONG);
        }
    }

    /** 客显：选中行的售价与本单合计 */
    void updateCustomerDisplay() {
        DecimalFormat df = new DecimalFormat("0.00");
        // The price comes from the adapter's selected displayed row, or 0.00 when nothing is
        // selected; the total is saleTotal formatted to two decimals.
        int row = saleFlowAdapter.getSelectedPosition();
        String price = row >= 0 && row < saleFlowRows.size() ? df.format(saleFlowRows.get(row).price) : df.format(0);
        sendToCustomerDisplay(InputType.PLU, price, df.format(saleTotal()));
    }

    /** 送到客显，按机型：Posin 的内置客显，ST 的 ttyS3 客显，其他用设置里的串口客显；第二屏显示购物车与会员 */
    void sendToCustomerDisplay(InputType type, String data, String payable) {
        if (presentation != null) {
            // The second screen gets the whole displayed cart and the index of its last row, which
            // is -1 when the cart is empty.
            presentation.updateSaleInfo(saleFlowRows, saleBill.memberInfo, saleFlowRows.size() - 1);
        }
        // isPosin 1 and 3 send only the payable amount; data reaches only the serial display. For
        // 1, CustDisPort is a 1-based index into the enumerated device paths: 2 with three devices
        // picks the second, while 0 or 4 sends an empty path.
        String isPosin = getSharedPreferences("isPosin", Context.MODE_PRIVATE).getString("isPosin", "0");
        if (isPosin.equals("1")) {
            String[] ports = new PortEnumerator().listDevicePaths();
            int port = CommonUtils.parseIntSafe(PosDatabase.getSysParm("CustDisPort", ""));
            PosinDisplayUtil.display(type, payable, port > 0 && port <= ports.length ? ports[port - 1] : "");
        } else if (isPosin.equals("3")) {
            DisplayPort display = DisplayPort.getDisplay3();
            if (display != null) {
                display.sendText(type, payable);
            }
        } else {
            customerDisplay.display(type, data, payable);
        }
    }

    // ---- 下载商品资料（SyncCallback、ActivityMessageHandler）与局域网副收银（LocalServiceClient） ----

    /** 主收银：要转给各副收银的单据（副收银的 ClientCode → 单据），由 /cy/SynchronizeOrder 取走 */
    public static HashMap serverBills = new HashMap();
    /** 主收银：上面的单据是新增还是放弃（"AddOrDelete" → "Add"/"Delete"） */
    public static HashMap serverMessages = new HashMap();
    /**
     * Created in startLocalWork and used by both the downloader and the local client for progress
     * and results.
     */
    ActivityMessageHandler progressHandler;
    /** 副收银（系统参数 AsClient 为 "1"）与主收银的连接，否则为 null */
    LocalServiceClient localClient;
    /** 未结（挂起）的单据数 */
    int pendingCount;

    /** 本机还没有商品类别（第一次打开）就先下载商品资料；副收银在资料齐备后连主收银 */
    private void startLocalWork() {
        // The handler is created first because both branches below report through it.
        progressHandler = new ActivityMessageHandler(this);
        // Only AsClient exactly 1 creates a client; otherwise localClient stays null, which
        // stopLocalClient and the hold path check.
        if ("1".equals(PosDatabase.getSysParm("AsClient", "0"))) {
            localClient = new LocalServiceClient(this, PosDatabase.getSysParm("localServiceIp", ""),
                    PosDatabase.getSysParm("localServicePortSub", ""));
        }
        // A start with no categories downloads instead, and the client is not connected here in
        // that case; it connects now only when categories are already present.
        if (!PosDatabase.hasCategories()) {
            downloadItems();
        } else if (localClient != null) {
            localClient.connectLocalService(progressHandler);
        }
    }

    /** 停止与主收银的轮询和重连 */
    private void stopLocalClient() {
        // Turns off order and table sync before stopping reconnects; a till that is not a client
        // does nothing.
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
        // Any other state is ignored; ProgressUtil is given this activity as context before it
        // shows.
        if (state == 1) {
            ProgressUtil.dismiss();
        } else if (state == 2) {
            ProgressUtil.setContext(this);
            ProgressUtil.show(message);
        }
    }

    /** 重新数一下未结的单据（副收银收到主收银转来的单据后），显示在挂单上 */
    public void refreshPendingCount() {
        // The badge hides when the count is zero.
        pendingCount = PosDatabase.countBills();
        pendingCountText.setText(String.valueOf(pendingCount));
        pendingCountText.setVisibility(pendingCount > 0 ? View.VISIBLE : View.GONE);
    }

    // ---- 结算（收款、其他付款、结算窗口 PaymentDialog）与挂单后的打印 ----

    /** 结算、挂单打印时的付款备份 */
    ArrayList<NotNetPayFlow> billPaysBackup = new ArrayList<NotNetPayFlow>();
    /** 收款键按下（快速收款时不再打开结算窗口） */
    boolean busy;
    /** 其他付款：结算窗口打开后直接选付款方式 */
    boolean otherPay;
    /**
     * Absolute value of the summed row quantities, set by refreshView; a return bill of -3 items
     * gives 3.
     */
    double totalQty;
    PaymentDialog settlementDialog;
    AlertDialog alertDialog;
    TextView tvTimeInfo;
    /** 其他应用付款、储值、NFC 的结果由 onActivityResult 等转给它们 */
    OrderCallback payResultCallback;
    PayCallback dialogListener;
    StringResultCallback payPlugin;
    NfcTagListener nfcHandler;
    /** 交易查询在 8916 上由收款应用退款，结果由 onActivityResult 转给它 */
    ViewCallback otherPayCallback;

    /**
     * 8916 机型自带的收款应用（89161 银行卡、89162 微信、89163 支付宝，回 amount 分与 referNo）与
     * 收银通（150521，回 transAmount 分与 txnId）的结果交给 payResultCallback；交易查询在 8916 上的
     * 退款（891611/891622/891633）交给 otherPayCallback
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refund results from the transaction query are handled first and return early: RESULT_OK
        // calls onStart, and any other code calls onEnd.
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 891611 || requestCode == 891622 || requestCode == 891633) && otherPayCallback != null) {
            if (resultCode == RESULT_OK) {
                otherPayCallback.onStart();
            } else {
                otherPayCallback.onEnd();
            }
            return;
        }
        // Maps the request code to a payment type; an unknown code, or no waiting
        // payResultCallback, ends here.
        PaymentType type = requestCode == 89161 ? PaymentType.BankCard : requestCode == 89162 ? PaymentType.WxPay
                : requestCode == 89163 ? PaymentType.AliPay : requestCode == 150521 ? PaymentType.KoolPay : null;
        if (type == null || payResultCallback == null) {
            return;
        }
        // A cancel or missing data counts as cancelled; any other non-OK code passes the reason
        // extra as an error.
        if (resultCode == RESULT_CANCELED || data == null) {
            payResultCallback.onCancel();
        } else if (resultCode != RESULT_OK) {
            payResultCallback.onOrderError(data.getStringExtra("reason"));
        } else if (type == PaymentType.KoolPay) {
            // Amounts come back in cents and are divided by 100: KoolPay sends transAmount as
            // text, and the others send amount as an int. Example: amount 1250 records 12.50
            // together with the referNo text.
            payResultCallback.onOrderPaid(PosDatabase.queryPaymentByCode(type.getCode()),
                    CommonUtils.parseDoubleSafe(data.getStringExtra("transAmount")) / 100, data.getStringExtra("txnId"), "");
        } else {
            payResultCallback.onOrderPaid(PosDatabase.queryPaymentByCode(type.getCode()),
                    data.getIntExtra("amount", 0) / 100.0, data.getStringExtra("referNo"), "");
        }
    }

    /** 联网时收款：先备份各行的价格（DataSaveThread），再由 10 号消息打开结算窗口 */
    void checkout() {
        new DataSaveThread(this).start();
    }

    /** 其他付款：结算窗口打开后接着打开付款方式 */
    void prepareOtherPay() {
        // The flag is read and cleared by the next openSettlement.
        otherPay = true;
    }

    /** 结算窗口（10 号消息，pay_choice 为 classics）：盖在购物车右边，退货单显示为退款 */
    void openSettlement() {
        // refreshView first sets saleMoney from the cart, so the dialog opens on the current
        // total. The dialog starts at the left panel's width, and its last argument is 0 for
        // return bills and 1 otherwise.
        refreshView();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View left = findViewById(R.id.ll_part1);
        settlementDialog = new PaymentDialog(this, this, left.getWidth(), 0, dm.widthPixels, dm.heightPixels,
                saleBill.saleWay == SaleWay.RETURN ? 0 : 1);
        settlementDialog.show();
        findViewById(R.id.ll_part1).setVisibility(View.GONE);
        findViewById(R.id.ll_part3).setVisibility(View.GONE);
        if (otherPay) {
            otherPay = false;
            PaymentDialog.showOtherPayDialog(settlementDialog);
        }
    }

    /** 会员窗口（结算窗口的会员键带着结算窗口，选定会员后它重算；菜单打开时为 null） */
    void showMemberDialog(PaymentDialog payDialog) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        new PosMainMemberDialog(this, dm.widthPixels * 4 / 5, dm.heightPixels * 4 / 5,
                new MemberSelectCallback(this, payDialog)).show();
    }

    /** 本单的会员显示在单号下面：姓名、类别、积分、折扣率 */
    void showMemberInfo(String name, String category, String score, String rate) {
        TextView view = (TextView) findViewById(R.id.tvMemberInfo);
        view.setText(getString(R.string.posmain_member_info, name, category, score, rate));
        view.setVisibility(View.VISIBLE);
    }

    /** 快速收款（pay_choice 为 quick）：结算窗口按应收金额直接收现金 */
    void payCashQuick() {
        // openSettlement assigns settlementDialog, which payByCashInput then uses, so this order
        // matters.
        openSettlement();
        PaymentDialog.payByCashInput(settlementDialog);
    }

    /** 本单的商品行分出取单后新加的（fetchFlows）与取单后少了的（returnItems），记下要打印的单据 */
    void splitSaleFlows() {
        // Rows not marked isFetch were added after the fetch and go to fetchFlows.
        fetchFlows.clear();
        returnItems.clear();
        for (SaleFlow flow : saleItems) {
            if (!flow.isFetch)
                fetchFlows.add(flow);
        }
        for (SaleFlow saved : savedItems) {
            // Each saved row's quantity is reduced by the fetched rows with the same item id and
            // row number, and a non-zero remainder means the quantity changed. Example: saved 3,
            // now 1 gives a return row of 2 at the saved price; saved 1, now 3 gives -2; a removed
            // row keeps its whole quantity.
            double qty = saved.qty;
            for (SaleFlow flow : saleItems) {
                if (flow.isFetch && flow.itemId == saved.itemId && flow.rowNo == saved.rowNo)
                    qty -= flow.qty;
            }
            if (qty != 0) {
                SaleFlow returned = saved.copy();
                returned.qty = qty;
                returned.amount = CommonUtils.roundDecimal(qty * saved.price, 2);
                returnItems.add(returned);
            }
        }
        refreshView();
        // pendingBill becomes the same object as saleBill, not a copy, so setting its cardNo also
        // sets saleBill.cardNo.
        pendingBill = saleBill;
        pendingBill.cardNo = cardNo;
        // The backups copy the lists, but the SaleFlow and payment objects inside are shared with
        // the cart.
        billItemsBackup = new ArrayList<SaleFlow>(saleItems);
        billPaysBackup = new ArrayList<NotNetPayFlow>(payFlows);
    }

    /** 记下单据与三组商品行（调试用） */
    static void logBillFlows(BillInfo bill, ArrayList fetched, ArrayList returned, ArrayList backup) {
        Log.i(TAG, "单据 " + bill.billNo + " 金额 " + bill.saleMoney + " 新加 " + fetched.size() + " 退 " + returned.size()
                + " 全部 " + backup.size());
    }

    /** 整单折扣恢复为折扣前（结算窗口保存的价格）；有恢复的行时返回 true */
    boolean revertDiscounts() {
        // Only rows tagged DiscountBill are restored from bakDiscountType2, bakSalePrice2,
        // bakSaleMoney2 and bakFlavorAddAmount2 and written back; rows with other discount types
        // keep their values.
        boolean reverted = false;
        for (SaleFlow flow : saleItems) {
            if (flow.discountType == DiscountType.DiscountBill) {
                flow.discountType = flow.bakDiscountType2;
                flow.price = flow.bakSalePrice2;
                flow.amount = flow.bakSaleMoney2;
                flow.flavorAddAmount = flow.bakFlavorAddAmount2;
                PosDatabase.updateSaleFlow(flow);
                reverted = true;
            }
        }
        return reverted;
    }

    /** 结算窗口取消：撤销整单折扣，回到购物车 */
    void resetSale() {
        // Clearing busy lets the pay key work again; the views are not redrawn here.
        busy = false;
        revertDiscounts();
    }

    /** 重画购物车与合计 */
    void refreshSaleViews() {
        // Rows are rebuilt before the adapter is notified, since the adapter reads saleFlowRows.
        refreshSaleItems();
        saleFlowAdapter.notifyDataSetChanged();
        recountCategories();
        refreshTotal();
    }

    static void refreshSaleViews(PosMainActivity activity) {
        activity.refreshSaleViews();
    }

    /** 离线付款行的时间，毫秒数：离线的收银报表按它查询（CashReportDialog.toMillis、formatTime） */
    String currentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** 上传的商品行加上类型与套餐明细 */
    public static void appendPackageDetails(SaleFlow flow, JSONObject item) throws JSONException {
        // ItemSaleType is the row type: 1 for an item and 2 for a package. Details go under
        // PackageDetails only when present. Each detail's id is sent as hex, e.g. 255 as ff, and
        // its DiscountType as the ordinal.
        item.put("ItemSaleType", flow.type);
        if (flow.packageDetails == null || flow.packageDetails.isEmpty())
            return;
        JSONArray details = new JSONArray();
        for (SaleFlow detail : flow.packageDetails) {
            JSONObject json = new JSONObject();
            json.put("HexItemId", Long.toHexString(detail.itemId));
            json.put("ItemCode", detail.itemCode);
            json.put("OriginalPrice", detail.originalPrice);
            json.put("Price", detail.price);
            json.put("Qty", detail.qty);
            json.put("Amount", detail.amount);
            json.put("DiscountType", detail.discountType.ordinal());
            details.put(json);
        }
        item.put("PackageDetails", details);
    }

    // ---- 挂单与取单（挂单键、TableNumberCallback、FetchBillDialog、PendingOrderCallback） ----

    /** 送厨打与打印的单据；它的 cardNo 是打印的牌号文字（“牌号:12”） */
    BillInfo pendingBill = new BillInfo();
    /** 取出的挂单里原有的商品行，与其中退掉的行（厨打时分开打印） */
    ArrayList<SaleFlow> fetchFlows = new ArrayList<SaleFlow>();
    ArrayList<SaleFlow> returnItems = new ArrayList<SaleFlow>();
    ArrayList<SaleFlow> billItemsBackup = new ArrayList<SaleFlow>();
    /** 取单时各商品行的副本 */
    static ArrayList<SaleFlow> savedItems = new ArrayList<SaleFlow>();
    /** 取出的挂单的牌号（桌号） */
    String tableNo = "";
    /** 快餐单或桌台单 */
    OrderType saleMode = OrderType.FASTFOOD;
    /** 取出的挂单里各商品（Id）的行数 */
    HashMap<Long, Integer> combinedCounts = new HashMap<Long, Integer>();
    Boolean enabled = true;
    FetchBillDialog pendingBillDialog;

    /**
     * 挂单键：购物车空时打开取单窗口（取出的单由 PendingOrderCallback 放回购物车）；否则把购物车
     * 挂到 saleBill.tableNum 上（桌号，没有桌号时是毫秒时间），成为一张挂单，再开新单。
     */
    void showPendingBillDialog() {
        if (saleItems.size() <= 0) {
            pendingBillDialog = new FetchBillDialog(this, new PendingOrderCallback(this), mainHandler, this);
            pendingBillDialog.show();
            return;
        }
        saleBill.billNo = billNo;
        // saleMode records whether this is a fast-food or a table bill.
        saleBill.billType = saleMode;
        String table = saleBill.tableNum;
        // 牌号同桌号：挂单转给主收银时以 CardNo 带着它
        saleBill.cardNo = table;
        // 先存未结的单据行（DataFlag 0），再把它与购物车的行一起改为这张挂单（DataFlag 1）
        PosDatabase.saveBillInfo(saleBill);
        // Called with the bill number, the table and the current time in milliseconds as text. On
        // false, the hold stops with a failure toast and the cart stays, though saveBillInfo has
        // already run.
        if (!PosDatabase.updateSaleFlowsBill(billNo, table, System.currentTimeMillis() + "")) {
            ToastUtil.showRes(this, R.string.Failure, 3, false);
            return;
        }
        BillInfo bill = PosDatabase.queryBill(billNo);
        // A client till also sends the held bill to its main till as an ADD.
        if (localClient != null && PosDatabase.getSysParm("AsClient", "0").equals("1")) {
            localClient.sendOrder(bill, EditMode.ADD);
        }
        // A main till stores the bill once under each connected client id and once under BillInfo,
        // and marks it Add, for the clients to collect.
        if (PosDatabase.getSysParm("AsServer", "0").equals("1")) {
            for (int i = 0; i < ConnectServerHandler.connectedClientList.size(); i++) {
                serverBills.put(ConnectServerHandler.connectedClientList.get(i), bill);
            }
            serverBills.put("BillInfo", bill);
            serverMessages.put("AddOrDelete", "Add");
        }
        // 13 位的毫秒时间不是牌号
        pendingBill.cardNo = table.length() == 13 ? "" : "牌号:" + table;
        // The new bill is made before clearSaleItems, so the empty member, cleared card number and
        // salesman apply to the new bill, not the held one.
        resetSaleState();
        clearSaleItems();
        tvPending.setText(getString(R.string.posmain_morefunc_getpending));
        Toast.makeText(this, getString(R.string.SuspendedBillSuccessed), Toast.LENGTH_SHORT).show();
        refreshPendingCount();
    }

    /** 挂单或结算之后换一张新单：新单号，新的单据（销售、当前操作员，没有会员），快餐单 */
    void resetSaleState() {
        // Cart, payments, card number and salesman are left alone here, which is why the hold path
        // also calls clearSaleItems.
        billNo = CommonUtils.generateBillNo();
        saleBill = new BillInfo();
        saleBill.billNo = billNo;
        saleBill.operatorCode = app.username;
        saleMode = OrderType.FASTFOOD;
        busy = false;
        formatBillNo();
        refreshBillType();
        findViewById(R.id.tvMemberInfo).setVisibility(View.GONE);
    }

    /** 8916 机型：银行卡、扫码由它自带的收款应用（com.jl.pay）完成 */
    static boolean isModel8916() {
        // Matches any device model whose name contains 8916.
        return android.os.Build.MODEL.contains("8916");
    }

    /** 输入牌号（mode 0 接着打印小票，其他只补打厨房单） */
    void showPayDialog(int mode) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Two thirds of the screen height, dividing first: 1080 gives 720, so the keypad is passed
        // 576 and 720.
        int h = dm.heightPixels / 3 * 2;
        DiscountDialog keypad = new DiscountDialog(this, 4, (int) (h * 0.8f), h);
        keypad.callback = new CardNumberCallback(this, mode);
        keypad.show();
    }

    /** 挂单前输入桌号（TableNumberCallback：占用的桌台先确认加单） */
    void showGiftSettlement() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int h = dm.heightPixels / 3 * 2;
        DiscountDialog keypad = new DiscountDialog(this, 4, (int) (h * 0.8f), h);
        keypad.callback = new TableNumberCallback(this);
        keypad.show();
    }

    /** 牌号输入之后：打印小票 */
    void proceedAfterCardNumber() {
        printReceipt();
    }

    /** 打印小票（KitchenPrintThread，回 101/102） */
    void printReceipt() {
        new KitchenPrintThread(this).start();
    }

    /** 厨房单：mode 0 打印当前的单据，其他打印挂单的单据（FlowPrintThread，回 103/104） */
    void printKitchenBill(int mode) {
        new FlowPrintThread(this, mode).start();
    }

    /** 取出的挂单的行（依行号，套餐明细紧跟它的套餐）：商品行放进购物车，明细挂回它的套餐 */
    void loadFetchedItems(ArrayList<SaleFlow> rows) {
        // rows must be in row-number order. Each type-3 row joins the last type-2 row seen, and a
        // type-3 row that comes before any package is added as an ordinary row.
        saleItems.clear();
        SaleFlow parent = null;
        for (SaleFlow flow : rows) {
            if (flow.type == 3 && parent != null) {
                parent.packageDetails.add(flow);
                continue;
            }
            if (flow.type == 2) {
                flow.packageDetails = new ArrayList<SaleFlow>();
                parent = flow;
            }
            saleItems.add(flow);
        }
    }

    /** 重画商品格子上的数量与客显，记下单据的合计数量与金额（结算窗口按 saleBill.saleMoney 收款） */
    void refreshView() {
        foodAdapter.notifyDataSetChanged();
        updateCustomerDisplay();
        double qty = 0;
        for (SaleFlow flow : saleItems) {
            qty += flow.qty;
        }
        // Absolute value, so a return bill still reports a positive quantity; saleMoney is set the
        // same way as in refreshTotal.
        totalQty = Math.abs(qty);
        saleBill.billNo = billNo;
        saleBill.saleMoney = CommonUtils.roundDecimal(saleTotal(), 2);
    }


    /* ---------------- 银行卡（PAX 银行卡应用） ---------------- */

    /** PAX 银行卡支付服务，首次刷卡时绑定 */
    com.taltetro.cloud.pos.pax.BankCardPayManager dataSource;
    /** 银行卡交易结果：1 成功，2 失败 */
    Handler messageHandler = new PayResultHandler(this);
    /** 最近一次交易的应答码、应答描述 */
    HashMap<String, String> billMap = new HashMap<String, String>();
    /** 成功时为参考号 */
    String lastAmount;
    /** 失败时为应答描述 */
    String lastCardNo;
    /** 成功时的交易金额（元） */
    double totalAmountValue;

    /** 交银行卡应用做一笔交易，amount 为分；结果由 messageHandler 交给 dialogListener */
    void loadCloudData(String amount, com.taltetro.cloud.pos.pax.TransType transType) {
        // The manager is fetched once and reused. The transaction thread starts from a runnable
        // posted to mainHandler, so it begins only after messages already queued there.
        final BankCardPayTask task = new BankCardPayTask(this, amount, transType);
        if (dataSource == null) {
            dataSource = com.taltetro.cloud.pos.pax.BankCardPayManager.getInstance(context);
        }
        // 服务连上的回调在主线程，交易排在它后面开始
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new Thread(task).start();
            }
        });
    }

    // ---- member (PosMainMemberDialog, ValueCardPayDialog)

    /** 选定的会员记到本单：OrderItem 的会员字段依 PosMainMemberDialog.fillMemberInfo 的对应 */
    void applyMember(com.taltetro.cloud.pos.model.OrderItem member) {
        TradeInfo info = saleBill.memberInfo;
        // Fields are copied into the existing memberInfo object, so anything already holding it
        // sees the new member; itemCode fills both the member code and the card number.
        info.id = member.id;
        info.memberCode = member.itemCode;
        info.memberCardNo = member.itemCode;
        info.memberName = member.itemName;
        info.memberPhone = member.barcode;
        info.birthday = member.unit;
        info.accountScore = member.sortNo;
        info.balance = member.extraText;
        info.categoryId = member.discount.id;
        info.categoryCode = member.discount.code;
        info.categoryName = member.discount.name;
        info.scheme = member.discount.scheme;
        info.discountRate = member.discount.discountRate;
        info.isCountScore = member.discount.isCountScore;
        info.isSaving = member.statusFlag;
        info.tradeStatus = member.taxCode;
        info.voided = member.giftFlag;
    }
}
