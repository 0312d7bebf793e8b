/*
 * Activation dialog that shows the account's activation prompt and fills product and industry
 * choices from a settings JSON given at construction. onCreate binds the views and listeners, then
 * calls loadLists. loadLists parses three lists of Text/Value objects and sends message code 8 to
 * ActivationHandler. Tapping activate goes to onTenantActivateClick, which shows a wait indicator,
 * creates cloudUtil and starts ActivateTenantThread with this dialog.
 */
package com.taltetro.cloud.pos;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.StringPair;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivationDialog extends Dialog {

	private JSONObject settingsJson;
	private TextView activationButton;
	private TextView infoText;
	CloudUtil cloudUtil;
	private String account;

	@SuppressWarnings("rawtypes")
	Spinner productSpinner, infoSpinner;
	ArrayAdapter productAdapter, retailAdapter;
	/**
	 * Display texts, kept in the same order as the matching StringPair lists below.
	 */
	String[] productTypes, retailIndustries, restaurantIndustries;

	List<StringPair> productItems = new ArrayList<StringPair>();
	List<StringPair> retailItems = new ArrayList<StringPair>();
	List<StringPair> restaurantItems = new ArrayList<StringPair>();
	String[] accountHolder = new String[1];

    int productIndex = 0;
    int retailIndex = 0;
    String password;
    String tenantCode;
    Context context;

	final Handler handler = new ActivationHandler(this);

	@SuppressWarnings("unchecked")
	private void loadLists(JSONObject json) {

		try {
			// Each of these fields holds JSON text and is parsed separately. A missing field
			// throws JSONException, so no list message is sent.
			String productStr = json.getString("ProductTypeList");
			String retailStr = json.getString("RetailIndustryList");
			String restaurantStr = json.getString("RestaurantIndustryList");
			JSONArray productList = new JSONArray(productStr);
			JSONArray retailList = new JSONArray(retailStr);
			JSONArray restaurantList = new JSONArray(restaurantStr);
			StringPair item;

			// The arrays are replaced on each call, but the three item lists are appended to and
			// never cleared here. Example: ProductTypeList '[{"Text":"A","Value":"1"}]' gives
			// productTypes ["A"] and adds the pair (A, 1).
			productTypes = new String[productList.length()];
			retailIndustries = new String[retailList.length()];
			restaurantIndustries = new String[restaurantList.length()];

			for (int i = 0; i < productList.length(); i++) {
				item = new StringPair();
				JSONObject object = productList.getJSONObject(i);
				item.key = object.getString("Text");
				productTypes[i] = object.getString("Text");
				item.value = object.getString("Value");		
				productItems.add(item);
	
			}		
			for (int i = 0; i < retailList.length(); i++) {
				item = new StringPair();
				JSONObject object = retailList.getJSONObject(i);
				item.key = object.getString("Text");
				retailIndustries[i] = object.getString("Text");
				item.value = object.getString("Value");	
				retailItems.add(item);
			}
			for (int i = 0; i < restaurantList.length(); i++) {
				item = new StringPair();
				JSONObject object = restaurantList.getJSONObject(i);
				item.key = object.getString("Text");
				restaurantIndustries[i] = object.getString("Text");
				item.value = object.getString("Value");	
				restaurantItems.add(item);
			}		

			// 通知Handler列表加载完成
			 Message msg = handler.obtainMessage();
			 msg.what = 8;
			 handler.sendMessage(msg);

		} catch (JSONException ex) {			
			// Parsing stops at the first bad entry, and the arrays may be left partly filled.
			ex.printStackTrace();
		}
	}

	void onTenantActivateClick() {
		ProgressUtil.show(getContext(), R.string.wait);
		// cloudUtil is created before the thread starts, and the thread receives this dialog.
		cloudUtil = new CloudUtil(context);
		new ActivateTenantThread(this).start();
	}

	public ActivationDialog(Context context, String account, String tenantCode, String password ,JSONObject json) {
		super(context, R.style.DialogMorePay);
		this.account = account;
		this.settingsJson = json;
		this.context = context;
		this.tenantCode = tenantCode;
		this.password = password;
	}


	@SuppressWarnings("unchecked")
	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.dialog_acticvation);
		productSpinner = (Spinner) findViewById(R.id.spList);
		infoSpinner = (Spinner) findViewById(R.id.spInfo);
		infoText = (TextView) findViewById(R.id.tvInfo);
		activationButton = (TextView) findViewById(R.id.tvActivation);
		productSpinner.setOnItemSelectedListener(new PrinterAdapterSelectedListener(this));
		infoSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this));
		activationButton.setOnClickListener(new TenantClickListener(this));
		// The prompt reads youraccount, then the account, then clicktoactiva.
		infoText.setText(new StringBuilder(String.valueOf(context.getString(R.string.youraccount))).append(account).append(context.getString(R.string.clicktoactiva)).toString());

		// Runs last, so the spinners and listeners exist before the list message is handled.
		loadLists(settingsJson);
		
	}
}
