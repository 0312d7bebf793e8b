/*
 * Turns result messages for one FetchBillDialog into toasts, prompts and list updates on the
 * thread that built the handler. Print results either remove the selected bill or offer retry and
 * cancel buttons. Mobile-order results show the outcome, print and submit the bill when it is
 * accepted, and then remove it from the list.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class FetchBillHandler extends Handler
{
	
	final FetchBillDialog dialog;
	
	FetchBillHandler(FetchBillDialog fetchBillDialog)
	{
		// The no-argument Handler constructor binds to the constructing thread's Looper, so the
		// dialog must be created on a thread that has one, such as the UI thread.
		super();
		dialog = fetchBillDialog;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		String retryMsg;
		switch (msg.what)
		{
			case 1001:
			case 1565902579:
				ProgressUtil.dismiss();
				
				retryMsg = (String) msg.obj;
				
				// When arg1 is 2, a three-button choice appears: RetryPrintListener2 rejects again
				// with refund mode 1, the middle button has no listener, and
				// NoNetworkRetryListener rejects with refund mode 0. Other arg1 values show
				// msg.obj, with a default text when it is empty.
				if (msg.arg1 == 2)
				{
					String msgText = "拒单退款失败！";
					
					ToastUtil.showChoiceDialog(
						dialog.context,
						msgText,
						3,
						new RetryPrintListener2(this),
						"微信重新退款",
						null,
						"取消",
						new NoNetworkRetryListener(this),
						"改为现金退款");
					
				}
				else
				{
					if ("".equals(retryMsg))
					{
						retryMsg = "接单失败！";
					}
					ToastUtil.show(dialog.context, retryMsg, 0);
				}
				
				break;
			
			case 103: // Printing completed with no errors.
				// With printed false, the bill is removed and the case ends before
				// ProgressUtil.dismiss.
				if (!dialog.printed)
				{
					dialog.removeSelectedBill();
					break;
				}
				else
				{
					// With returnMode 0 the bill stays listed after the success toast; with
					// returnMode 1 it is removed.
					if (dialog.returnMode == 0)
					{
						Toast.makeText(dialog.context, R.string.printsuccess,
							Toast.LENGTH_SHORT).show();
						
						dialog.getSelectedBillNo();
					}
					else
					{
						dialog.getSelectedBillNo();
						dialog.removeSelectedBill();
					}
				}
				ProgressUtil.dismiss();
				break;
			
			case 104: // Printing failed.
				ProgressUtil.dismiss();
				// Printing with errors.
				String msgRetry = dialog.context
					.getString(R.string.pospay_Message1032);
				String msgCloseInstruct = dialog.context
					.getString(R.string.posmain_Message0020);
				String msgDetail;
				if (msg.obj == null
					|| msg.obj.toString().equalsIgnoreCase("null"))
				{
					msgDetail = "";
				}
				else
				{
					msgDetail = msg.obj.toString();
				}
				String createOrderPrintFailedTip = msgRetry + "\r\n" + msgDetail
					+ "\r\n" + msgCloseInstruct;
				// Two buttons: retry and cancel.
				String msgRetryButton = dialog.context
					.getString(R.string.posmain_Message0021);
				String msgCloseButton = dialog.context
					.getString(R.string.posmain_Message0022);
				
				// ReturnCancelListener is wired to the msgRetryButton text and ResendBillListener
				// to the msgCloseButton text.
				ToastUtil.showDialog(
					dialog.context,
					createOrderPrintFailedTip,
					0,
					new ReturnCancelListener(this),
					msgRetryButton,
					new ResendBillListener(this),
					msgCloseButton);
				break;
			
			case 1345983:
				ProgressUtil.dismiss();
				String printSuccessTip = dialog.context
					.getString(R.string.print_success);
				Toast.makeText(dialog.context, printSuccessTip, Toast.LENGTH_SHORT)
					.show();
				break;
			
			case 1585902:
				ProgressUtil.dismiss();
				String printFailedText = dialog.context
					.getString(R.string.print_failed);
				String resultText = printFailedText + "\n" + msg.obj;
				ToastUtil.show(dialog.context, resultText,
					0);
				break;
			
			case 1505915069:
				ProgressUtil.dismiss();
				// When arg1 is 1 the order is accepted: currentBill becomes pendingBill, the table
				// status is sent, and the bill is printed and submitted. When arg1 is 2 it is
				// rejected, with a default text if msg.obj is empty. In both cases the selected
				// bill is then dropped.
				if (msg.arg1 == 1)
				{
					String message1 = dialog.context
						.getString(R.string.accept_mobile_order_success);
					ToastUtil.show(dialog.context, message1, 0);
					
					dialog.pendingBill = dialog.currentBill;
					FetchBillDialog.notifyTableStatus(dialog);
					FetchBillDialog.printBill(dialog, dialog.pendingBill);
					dialog.submitBill(dialog.pendingBill);
				}
				// 拒绝
				else if (msg.arg1 == 2)
				{
					String defaultErr = "拒单成功";
					if ("".equals(msg.obj))
					{
						msg.obj = defaultErr;
					}
					FetchBillDialog.notifyTableStatus(dialog);
					
					ToastUtil.show(dialog.context, msg.obj + "", 0);
				}
				
				dialog.getSelectedBillNo();
				dialog.removeSelectedBill();
				ProgressUtil.dismiss();
				break;
		}
	}
	
}
