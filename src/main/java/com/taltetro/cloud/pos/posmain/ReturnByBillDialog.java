/*
 * Dialog for uploading bills stored on the device. The left list shows headers from
 * NotNetDao.loadUndoneBills. Selecting one fills the right list with its sale rows plus a totals
 * row. The upload button sends the selected bill through UploadTask, and ReturnByBillHandler
 * removes it afterwards. orderNumAdapter's selected position is the shared state that links these
 * steps.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.BillHeader;
import com.taltetro.cloud.pos.model.NotNetDao;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

//单据退货
public final class ReturnByBillDialog extends Dialog {

	private Button uploadButton;
	private ListView orderNumListView, flowListView;
	private double totalQty = 0, totalAmount = 0;
	public ArrayList<SaleFlow> flows;
	/**
	 * These bill headers are shared with orderNumAdapter, OrderNumItemClickListener,
	 * UploadClickListener and ReturnByBillHandler, and all of them index the list by the adapter's
	 * selected position.
	 */
	ArrayList<BillHeader> bills = new ArrayList();
	PosMainActivity activity;
	RecentItemAdapter orderNumAdapter;
	Context context;
	ReturnBillAdapter flowAdapter;
	private TextView timeView;
	private String lastBillNo = "";
	Handler handler = new ReturnByBillHandler(this);

	public ReturnByBillDialog(Context context, PosMainActivity activity) {
		super(context, R.style.MyTransparent);
		this.context = context;
		this.activity = activity;
		flows = new ArrayList<SaleFlow>();
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_returnbybill2);
		flowListView = findViewById(R.id.lvFlow);
		orderNumListView = findViewById(R.id.lvOrderNum);
		timeView = findViewById(R.id.tvTime);
		uploadButton = findViewById(R.id.btnUpload);
		flowAdapter = new ReturnBillAdapter(context, flows);
		flowListView.setAdapter(flowAdapter);
		orderNumListView.setOnItemClickListener(new OrderNumItemClickListener(this));
		((Button) findViewById(R.id.btnICON)).setOnClickListener(new DismissClickListener(this));
		uploadButton.setOnClickListener(new UploadClickListener(this));

		// A load failure is only logged, so the dialog still opens, possibly with no bills.
		try {
			NotNetDao.loadUndoneBills(bills);
		} catch (Exception e) {
			e.printStackTrace();
		}
		orderNumAdapter = new RecentItemAdapter(context, bills);
		orderNumListView.setAdapter(orderNumAdapter);
		// The first bill is selected and shown automatically. With no bills, the detail list stays
		// empty.
		if (bills.size() > 0) {
			orderNumAdapter.setSelectedPosition(0);
			orderNumAdapter.notifyDataSetChanged();
			showBillDetail(bills.get(0).billNo,0);
		}
	}

	/**
	 * pos must be billNo's index in bills, because the date shown comes from bills.get(pos).
	 */
	final void showBillDetail(String billNo,int pos) {
		try {
			flows.clear();
			totalAmount = 0;
			totalQty = 0;
			NotNetDao.loadSaleFlowsByNum(flows, billNo);
			// Totals are summed before the summary row is added, so that row does not count
			// itself. Only the amount is rounded: 12.5 + 3.333 gives 15.83, while qty is left
			// unrounded.
			for (SaleFlow flow : flows) {
				totalAmount += flow.amount;
				totalQty += flow.qty;
			}

			// 合计行
			SaleFlow flow = new SaleFlow();

			flow.amount = CommonUtils.roundDecimal(totalAmount,2);
			flow.qty = totalQty;
			flows.add(flow);
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(bills.get(pos).date);
			flowAdapter.notifyDataSetChanged();
			ListView listView = flowListView;
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				// pre-condition
				return;
			}

			// 按内容高度重新设置列表高度
			int totalHeight = 0;
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// The height is all rows plus one divider between each pair. For example, three 60px
			// rows with 1px dividers give 182.
			params.height = totalHeight + (listView.getDividerHeight() * (count - 1));
			listView.setLayoutParams(params);
		} catch (Exception e) {
			// Any failure leaves the detail list empty rather than half filled.
			e.printStackTrace();
			flows.clear();
			flowAdapter.notifyDataSetChanged();
		}
	}
}
