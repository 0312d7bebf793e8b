/*
 * Shows a form for creating a product from a ProductInfo, pre-filled with its code, name and sale
 * price. Before submitting, it requires a name, a purchase price and a positive sale price. OK
 * starts an ItemCreateThread that sends the buildItemJson request and, on success, saves the
 * created item locally through the static insertItem. Results reach the caller through the Handler
 * passed in: what=12 with the new id, what=1002 on error, and what=13 when Cancel dismisses the
 * dialog. onCreate must have run before buildItemJson, since that method reads the edit fields
 * bound there.
 */
package com.taltetro.cloud.pos.posmain.a;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.ProductInfo;
import com.taltetro.cloud.pos.model.RecordInfo;
import com.taltetro.cloud.pos.util.CloudDataDownloader;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品清单
 */
public final class AddSaleDialog extends Dialog implements View.OnClickListener { 
    private Button okButton;
    private Button cancelButton;
    private EditText inPriceEdit;
    /**
     * Package-private so FocusRunnable can move focus to it.
     */
    EditText nameEdit;
    EditText outPriceEdit;
    private EditText codeEdit;
    /**
     * Id of the created item, set by ItemCreateThread from the server reply; it stays 0 when the
     * reply has no Id.
     */
    long savedId;

    /**
     * The caller's handler; it is also handed to requestWithTenant for the create request.
     */
    Handler handler;
    /**
     * Pixel width applied to the dialog's root layout in onCreate.
     */
    private int width;
    Context context;
    /**
     * Source product: it pre-fills the form and supplies every request field the form does not
     * edit.
     */
    ProductInfo item;
    
    public AddSaleDialog(Context context, int width, ProductInfo item, Handler handler) {
        super(context);
        this.context = context;
        this.width = width;
        this.item = item;
        this.handler = handler;
    }

    /**
     * Missing numeric fields default to 0, and string fields go through getStringOrEmpty. Any
     * exception is printed and swallowed, so the caller carries on as if the insert succeeded.
     * Mnemonic and PrinterNo are NOT NULL columns, and the sale line reads the picture and the
     * discount flag, so these take the download's defaults ("" and printer "1") when the reply has
     * none.
     */
    public static void insertItem(JSONObject item) {
        RecordInfo recordInfo = new RecordInfo();
        try {
            // RecordInfo fields are reused for item columns as they stand here: createTime holds
            // CategoryId, status the ItemType, note the Mnemonic, terminal the PrinterNo, operator
            // the ImagePath and extra the Discounted value.
            recordInfo.id = item.optLong("Id", 0L);
            recordInfo.code = CloudDataDownloader.getStringOrEmpty(item, "ItemCode");
            recordInfo.name = CloudDataDownloader.getStringOrEmpty(item, "ItemName");
            recordInfo.createTime = item.optLong("CategoryId", 0L);
            recordInfo.amount = item.optDouble("SalePrice", 0d);
            recordInfo.status = CloudDataDownloader.getStringOrEmpty(item, "ItemType");
            recordInfo.remark = CloudDataDownloader.getStringOrEmpty(item, "Description");
            recordInfo.note = CloudDataDownloader.getStringOrEmpty(item, "Mnemonic");
            recordInfo.terminal = item.optString("PrinterNo", "1");
            recordInfo.operator = CloudDataDownloader.getStringOrEmpty(item, "ImagePath");
            recordInfo.extra = CloudDataDownloader.getStringOrEmpty(item, "Discounted");
            PosDatabase.insertItem(recordInfo);
            LogUtil.info("----> 插入item成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建item json对象
     */
    public JSONObject buildItemJson(ProductInfo item) throws JSONException {
        // Code and name are taken trimmed from the form, so edits in the dialog override
        // item.itemCode and item.itemName.
        String itemCode = codeEdit.getText().toString().trim();
        String itemName = nameEdit.getText().toString().trim();
        String itemSalePrice = outPriceEdit.getText().toString().trim();
        String itemPurchasePrice = inPriceEdit.getText().toString().trim();

        // base
        JSONObject itemJos = HttpApi.buildCommonParams();

        // item
        JSONObject itemObj = new JSONObject();
        itemObj.put("Id", item.id);
        itemObj.put("ItemCode", itemCode);
        itemObj.put("ItemName", itemName);
        // A null, empty or whitespace-only short name falls back to the trimmed name from the
        // form.
        if (TextUtils.isEmpty(item.shortName) || TextUtils.isEmpty(item.shortName.trim())) {
            itemObj.put("ShortName", itemName);
        } else {
            itemObj.put("ShortName", item.shortName);
        }
        itemObj.put("UnitId", item.unitId);
        // A unit name that is the literal text null, in any letter case, is sent as a single
        // space.
        itemObj.put("UnitName", item.unitName.equalsIgnoreCase("null") ? " " : item.unitName);
        itemObj.put("CategoryId", item.categoryId);
        itemObj.put("BrandId", item.brandId);
        itemObj.put("Specification", item.specification);
        itemObj.put("Mnemonic", item.mnemonic);
        // Both prices come from the edit fields rather than from item, parsed by parseDoubleSafe.
        itemObj.put("SalePrice", CommonUtils.parseDoubleSafe(itemSalePrice));
        itemObj.put("VipPrice", item.vipPrice);
        itemObj.put("MinPrice", item.minPrice);
        itemObj.put("PurcPrice", CommonUtils.parseDoubleSafe(itemPurchasePrice));
        itemObj.put("IsDiscount", item.isDiscount);
        itemObj.put("ItemType", item.itemType);
        itemObj.put("MeasureFlag", item.measureFlag);
        itemObj.put("PackFactor", item.packFactor);
        itemObj.put("ValidityDays", item.validityDays);
        itemObj.put("DeductType", item.deductType);
        itemObj.put("DeductValue", item.deductValue);
        itemObj.put("IsStock", item.isStock);
        itemObj.put("Status", item.status);
        itemObj.put("Description", item.description);

        itemJos.put("Item", itemObj);
        // ItemVendor is always sent as a single space.
        itemJos.put("ItemVendor", " ");
        return itemJos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_addsale_ok_btn:
                // Fields are checked in the order name, purchase price, sale price; only the first
                // failing one gets focus and an error, so one click shows at most one error.
                if (nameEdit.getText().toString().trim().equals("")) {
                    nameEdit.requestFocus();
                    nameEdit.setError(context.getResources().getString(R.string.PosAddSaleDialog_not_null));
                } else if (inPriceEdit.getText().toString().trim().equals("")) {
                    inPriceEdit.requestFocus();
                    inPriceEdit.setError(context.getResources().getString(R.string.PosAddSaleDialog_not_null));
                } else if (outPriceEdit.getText().toString().trim().equals("")) {
                    outPriceEdit.requestFocus();
                    outPriceEdit.setError(context.getResources().getString(R.string.PosAddSaleDialog_not_null));
                } else {
                    final double outPrice = CommonUtils.parseDoubleSafe(outPriceEdit.getText().toString().trim());
                    // A sale price that parses to 0 or less, such as 0 or -5, gets the price error
                    // instead of the empty-field one.
                    if (outPrice <= 0) {
                        outPriceEdit.requestFocus();
                        outPriceEdit.setError(context.getResources().getString(R.string.PosAddSaleDialog_price_errer));
                    } else {
                        // The progress indicator is shown before the thread starts;
                        // ItemCreateThread dismisses it together with the dialog.
                        ProgressUtil.show(context, R.string.PosAddSaleDialog_add_item_loading);
                        ItemCreateThread thread = new ItemCreateThread(this);
                        thread.start();
                    }
                }
                break;
            case R.id.dialog_addsale_cancel_btn:
                dismiss();
                // The caller learns of a cancel through what=13, sent after the dialog is
                // dismissed.
                handler.sendMessage(handler.obtainMessage(13));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_addsale);
        // Not cancelable, so the back key cannot close it; only Cancel or a finished create does.
        setCancelable(false);

        LinearLayout addsale_dialog_view = (LinearLayout) findViewById(R.id.dialog_addsale_view);
        ViewGroup.LayoutParams params_logo = addsale_dialog_view.getLayoutParams();
        params_logo.width = width;
        addsale_dialog_view.setLayoutParams(params_logo);

        codeEdit = (EditText) findViewById(R.id.dialog_addsale_code_ed);
        nameEdit = (EditText) findViewById(R.id.dialog_addsale_name_ed);
        outPriceEdit = (EditText) findViewById(R.id.dialog_addsale_out_price_ed);
        inPriceEdit = (EditText) findViewById(R.id.dialog_addsale_in_price_ed);
        okButton = (Button) findViewById(R.id.dialog_addsale_ok_btn);
        cancelButton = (Button) findViewById(R.id.dialog_addsale_cancel_btn);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        codeEdit.setText(item.itemCode);
        nameEdit.setText(item.itemName);
        // Only the sale price is pre-filled; the purchase price field starts empty and must be
        // typed in.
        outPriceEdit.setText(String.valueOf(item.salePrice));
        // Focus is set 100 ms later through FocusRunnable rather than immediately in onCreate.
        outPriceEdit.postDelayed(new FocusRunnable(this), 100);
    } 
}
