/*
 * Dialog that looks up a past bill by its number and shows the bill's sale rows and payment rows
 * in two lists. The query, print and cancel buttons delegate to QueryClickListener,
 * PrintClickListener and CancelClickListener. The previous and next buttons step the bill number
 * and query immediately. queryBill passes the number to a started BillQueryThread2.
 * BillQueryHandler, created with the dialog, refreshes or empties the two lists and dismisses the
 * shared progress dialog as result codes arrive.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.print.PrintManager2;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.math.BigInteger;
import java.util.ArrayList;

public final class BillQueryDialog extends Dialog implements View.OnClickListener {

	private final int msgHideProgress = 11;
	private final int msgShowError = 12;
	private EditText billNoEdit = null;
	/**
	 * Holds the number last reached by the previous/next buttons. onCreate seeds it from
	 * activity.billNo with dashes removed. Stepping works on this field, not on the text currently
	 * typed in billNoEdit.
	 */
	private String billNo;
	private int width;
	private int height;
	PosMainActivity activity;

	public BillQueryDialog(Context context, PosMainActivity activity, int width, int height) {
		super(context, R.style.DialogFloating);
		this.width = width;
		this.height = height;
		this.activity = activity;
	}

	// 查询小票结果
	BillInfo queryResult = new BillInfo();

	// 单据明细记录集合
	final ArrayList saleFlows = new ArrayList();
	// 付款明细记录集合
	final ArrayList payFlows = new ArrayList();
	// 销售详细列表控件数据
	SaleFlowsAdapter saleFlowAdapter = null;
	// 付款详细列表控件数据
	PayFlowsAdapter payFlowAdapter = null;

	// 票据打印服务
	PrintManager2 printer = new PrintManager2();

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs the
	 * dialog, and BillQueryHandler touches the adapters on that thread.
	 */
	Handler handler = new BillQueryHandler(this);

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_billquery);
		this.setCanceledOnTouchOutside(false);

		// 重新设置窗口大小
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutBillQuery);
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.width = width;
		lp.height = height;
		layout.setLayoutParams(lp);

		billNoEdit = (EditText) findViewById(R.id.editTextBillNo);
		billNoEdit.setText("");
		billNo = activity.billNo;
		// Dashes are dropped so the number is all digits and can be stepped as a BigInteger. The
		// step buttons then expect exactly 21 characters.
		billNo = billNo.replaceAll("-", "");
		findViewById(R.id.PreBillNo).setOnClickListener(this);
		findViewById(R.id.nextBillNo).setOnClickListener(this);
		Button query = (Button) findViewById(R.id.btnQuery);
		query.setOnClickListener(new QueryClickListener(this));
		Button print = (Button) findViewById(R.id.btnPrint);
		print.setOnClickListener(new PrintClickListener(this));
		Button cancel = (Button) findViewById(R.id.btnCancel);
		cancel.setOnClickListener(new CancelClickListener(this));
		// The adapters wrap these same list objects. BillQueryHandler clears them on failure but
		// only notifies on code 1000, so the rows must already be in the lists when 1000 arrives.
		saleFlows.clear();
		payFlows.clear();
		saleFlowAdapter = new SaleFlowsAdapter(getContext(), saleFlows);
		payFlowAdapter = new PayFlowsAdapter(getContext(), payFlows);
		ListView saleFlowListView = (ListView) findViewById(R.id.listviewSaleFlow);
		ListView payFlowListview = (ListView) findViewById(R.id.listviewPayFlow);
		saleFlowListView.setAdapter(saleFlowAdapter);
		payFlowListview.setAdapter(payFlowAdapter);
	}

	/**
	 * Synchronized on the dialog. Blank input only shows a toast. Otherwise the untrimmed text
	 * goes to BillQueryThread2.
	 */
	final synchronized void queryBill() {
		String queryBillNo = billNoEdit.getText().toString();
		if (queryBillNo.trim().length() == 0) {
			Toast.makeText(getContext(), R.string.BillQueryBillNoNotInput, Toast.LENGTH_SHORT).show();
			return;
		}

		// A non-null shared progress dialog is taken to mean a request is already running, so this
		// query is dropped rather than queued.
		if (ProgressUtil.progressDialog != null) {
			return;
		}
		ProgressUtil.show(getContext(), getContext().getString(R.string.ProgressMessageWait));

		BillQueryThread2 thread = new BillQueryThread2(this, queryBillNo);
		thread.start();
	}

	/**
	 * Returns zero instead of throwing when the text is not a decimal integer, so the step buttons
	 * never fail while parsing.
	 */
	private static BigInteger parseBillNo(String value) {
		try {
			return new BigInteger(value);
		} catch (NumberFormatException e) {
			return BigInteger.ZERO;
		}
	}

	@Override
	public final void onClick(View v) {
		// The cast requires every registered view to be a TextView or a subclass such as Button.
		switch (((TextView) v).getId()) {
			case R.id.PreBillNo:
				// Stepping is refused unless the current number has exactly 21 characters, which
				// also fixes the zero-padding width at 21.
				if (TextUtils.isEmpty(billNo) || billNo.length() != 21){
					ToastUtil.show(activity, "当前单号不正确，请手动输入！", 3);
					break;
				}
				// The number is parsed, decremented and zero-padded to its own length, e.g.
				// 001020612250101010120 becomes 001020612250101010119. The result is kept in
				// billNo so repeated taps keep stepping.
				BigInteger BillNo = parseBillNo(billNo);
				BillNo = BillNo.subtract(BigInteger.ONE);
				billNo = String.format("%0" + billNo.length() + "d", BillNo);
				billNoEdit.setText(billNo);
				billNoEdit.setSelection(billNoEdit.length());
				queryBill();
				break;
			case R.id.nextBillNo:
				if (TextUtils.isEmpty(billNo)|| billNo.length() != 21){
					ToastUtil.show(activity, "当前单号不正确，请手动输入！", 3);
					break;
				}
				// Same as the previous button, but one higher: 001020612250101010120 becomes
				// 001020612250101010121.
				BigInteger BillNobak = parseBillNo(billNo);
				BillNobak = BillNobak.add(BigInteger.ONE);
				billNo = String.format("%0" + billNo.length() + "d", BillNobak);
				billNoEdit.setText(billNo);
				billNoEdit.setSelection(billNoEdit.length());
				queryBill();
				break;
			default:
				break;
		}
	}

}
