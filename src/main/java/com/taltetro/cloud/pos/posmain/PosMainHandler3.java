/*
 * Applies results posted by the query, refund and print threads to the dialog's views on the
 * handler's thread. what=1000 carries loaded data, told apart by arg1: 1 for the bill list, 0 for
 * one bill's detail, 200 for a finished refund. 1001 and 1002 show obj as an error toast, and 11
 * and 12 end a print by clearing the bill-number filter and reloading the list for the stored time
 * range. Every handled code first dismisses the progress indicator.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;

import java.util.List;

/**
 * 处理器
 * 
 */
final class PosMainHandler3 extends Handler {

	final PosTransactionQueryDialog queryDialog;

	PosMainHandler3(PosTransactionQueryDialog view) {
		super();
		this.queryDialog = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:// 加载完成
			ProgressUtil.dismiss();
			if (msg.arg1 == 1) {
				//查询单据列表
				if (msg.obj == null) {
					ToastUtil.show(queryDialog.getContext(), "还没有销售记录!", 2);
					queryDialog.bills.clear();
					queryDialog.details.clear();
					queryDialog.billAdapter.notifyDataSetChanged();
					queryDialog.detailAdapter.notifyDataSetChanged();
					return;
				}
				queryDialog.bills.clear();
				queryDialog.bills.addAll((List<BillInfo>) msg.obj);
				queryDialog.billAdapter.notifyDataSetChanged();

				//选中第一项
				queryDialog.billListView.performItemClick(null, 0, 0L);

			} else if (msg.arg1 == 0) {
				//查询某一单据详情
				queryDialog.selectedBill = (BillInfo) msg.obj;

				queryDialog.cashierText.setText(queryDialog.selectedBill.operatorCode + "");
				// A blank memberCode hides the member row; a reason that is empty or the text
				// "null" (a JSON null read as a string) hides the refund-reason row.
				queryDialog.memberLayout.setVisibility(TextUtils.isEmpty(queryDialog.selectedBill.memberInfo.memberCode) ? View.INVISIBLE
						: View.VISIBLE);
				queryDialog.refundReasonLayout
						.setVisibility((TextUtils
								.isEmpty(queryDialog.selectedBill.returnReason) || "null"
								.equals(queryDialog.selectedBill.returnReason)) ? View.INVISIBLE
								: View.VISIBLE);
				queryDialog.memberText.setText(queryDialog.selectedBill.memberInfo.memberCode + "");
				queryDialog.refundReasonText.setText(queryDialog.selectedBill.returnReason);
				// 商品
				queryDialog.details.clear();
				queryDialog.details.addAll(queryDialog.selectedBill.saleFlowList);
				queryDialog.detailAdapter.notifyDataSetChanged();

				// 实收总金额
				queryDialog.totalPriceText.setText("¥" + queryDialog.selectedBill.saleMoney);

				// 支付方式
				List<NotNetPayFlow> payFlows = queryDialog.selectedBill.payFlowList;
				StringBuilder stringBuilder = new StringBuilder();
				for (int i = 0; i < payFlows.size(); i++) {
					// 找零
					if (payFlows.get(i).payFlag == 2) {
						payFlows.get(i).paymentName = "现金[找零]";
					}

					stringBuilder.append(payFlows.get(i).paymentName + ":¥"
							+ payFlows.get(i).payAmount + " ");
				}
				queryDialog.eachPaymentText.setText(stringBuilder.toString());


				// 销售商品总件数
				List<SaleFlow> saleFlows = queryDialog.selectedBill.saleFlowList;
				double total = 0;
				for (int i = 0; i < saleFlows.size(); i++) {
					// Rows with type 2 are left out of the piece count.
					if (saleFlows.get(i).type == 2) {
						continue;
					}

					// For example, rows of qty 1 and 2 plus a type-2 row of qty 1 give a total of
					// 3.0.
					total += saleFlows.get(i).qty;
				}
				queryDialog.totalQtyText.setText(total + "");

			} else if (msg.arg1 == 200) {
				//退款
				ToastUtil.show(queryDialog.getContext(), "退款成功",
						1);
				// 退款完成处理
				queryDialog.printBill(queryDialog.refundBill, false);
			}
			break;

		case 1001:
		case 1002:// 异常
			ProgressUtil.dismiss();
			// obj must be non-null here; the query threads send their error text as a string.
			ToastUtil.show(queryDialog.getContext(), msg.obj
					.toString(), 3);
			break;

		case 11:// 打印成功
			ProgressUtil.dismiss();
			queryDialog.billNoEdit.setText("");
			// Clearing the field first makes the reload search with an empty bill number across
			// beginTime to endTime.
			queryDialog.searchBills(queryDialog.billNoEdit.getText().toString(), queryDialog.beginTime, queryDialog.endTime);
			break;
		case 12:// 打印失败
			ProgressUtil.dismiss();
			ToastUtil.show(queryDialog.getContext(), msg.obj
					.toString(), 3);
			queryDialog.billNoEdit.setText("");
			queryDialog.searchBills(queryDialog.billNoEdit.getText().toString(), queryDialog.beginTime, queryDialog.endTime);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}

}
