/*
 * Reacts to messages sent to the return dialog's messageHandler, always dismissing the shared
 * progress dialog first. Code 10 recomputes the shown return amount. Codes 11 and 12 report the
 * print outcome sent by ReturnByBillNoSubmitThread. Code 1000 marks a successful request, and 1001
 * and 1002 show obj's text and empty the list. Code 1411101847 starts an Alipay refund. After a
 * committed return the handler either clears the dialog at once or shows progress and starts the
 * print thread, whose 11 or 12 message lands back here.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

final class ReturnByBillNoHandler extends Handler {
    final ReturnByBillNoDialog dialog;

    ReturnByBillNoHandler(ReturnByBillNoDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(Message message) {
        // 关闭进度条
        ProgressUtil.dismiss();
        switch (message.what) {
            case 10:
                /***************************************************
                 * 统计退货金额
                 ******************************************************************************/
                double totalReturnAmount = 0D;
                // Same per-line cent rounding as processReturn, but with no limit check and
                // skipping only exact zeros.
                for (SaleFlow saleFlow : (ArrayList<SaleFlow>) this.dialog.returnItems) {
                    // 忽略退货数量为0的
                    if (saleFlow.currentReturnQty == 0) {
                        continue;
                    }
                    // 累计退货金额
                    double returnAmount = CommonUtils.roundDecimal(saleFlow.currentReturnQty * saleFlow.price, 2);
                    totalReturnAmount += returnAmount;
                }

                totalReturnAmount = CommonUtils.roundSmallChange(SaleWay.RETURN, totalReturnAmount);

                /***************************************************
                 * 统计完成
                 ******************************************************************************/
                this.dialog.returnAmountView.setText(String.valueOf(totalReturnAmount));
                break;
            case 11:
                // 清空界面
                this.dialog.clearAll();
                ToastUtil.show(this.dialog.getContext(), R.string.pospay_Message1007, Toast.LENGTH_LONG, true);
                break;
            case 12:
                String title = this.dialog.getContext().getString(R.string.app_name);
                String strTemp = this.dialog.getContext().getString(R.string.pospay_Message1008);
                String info2 = this.dialog.getContext().getString(R.string.posmain_Message0020);
                // The print result text carried in obj sits between the two fixed messages.
                strTemp += "\r\n" + message.obj.toString() + "\r\n" + info2;
                String strYes = this.dialog.getContext().getString(R.string.posmain_Message0021);
                String strNo = this.dialog.getContext().getString(R.string.posmain_Message0022);
                AlertDialog alert = new AlertDialog.Builder(this.dialog.getContext()).setTitle(title).setMessage(strTemp)
                        .setPositiveButton(strYes, new ConfirmCloseListener(this.dialog)).setNegativeButton(strNo, new NegativeClickListener(this.dialog))
                        .create();
                alert.setCancelable(false); // 不让点完消失
                alert.show();

                break;
            case 1000:// 请求成功
                // Which request succeeded is read from HttpApi.getApiMethod, not from the message
                // itself.
                if (HttpApi.getApiMethod().equalsIgnoreCase("api/clientbill/returnquery")) {
                    // Only refreshes the adapter; returnItems must already hold the queried lines.
                    this.dialog.billNoView.setText((String) message.obj);
                    this.dialog.refreshList();
                } else if (HttpApi.getApiMethod().equalsIgnoreCase("api/clientbill/commit")) {
                    // Taken from the main activity before resetSaleState runs, because the printed
                    // return bill uses it as its number.
                    this.dialog.terminalNo = this.dialog.mainActivity.billNo;
                    this.dialog.mainActivity.resetSaleState();
                    this.dialog.mainActivity.clearSaleItems();
                    int printerType = this.dialog.printService.getPrinterType();
                    // Printer type 0 finishes without printing; any other type prints on
                    // ReturnByBillNoSubmitThread.
                    if (printerType == 0) {
                        this.dialog.clearAll();
                        ToastUtil.show(this.dialog.getContext(), R.string.pospay_Message1007, Toast.LENGTH_LONG, true);
                    } else {
                        ProgressUtil.show(this.dialog.getContext().getString(R.string.pospay_Message1019));
                        this.dialog.submitReturn();
                    }

                }
                break;
            case 1001:
            case 1002:
                // The list is emptied, but billLines keep their old contents.
                this.dialog.returnItems.clear();
                this.dialog.refreshList();
                ToastUtil.show(this.dialog.getContext(), message.obj.toString(), 3);
                break;

            case 1411101847: // 支付宝退款
                if (message.obj != null) {
                    try {
                        PosDatabase.queryPaymentByCode(PaymentType.AliPay.getCode());
                        // obj is the trade number; the amount is the dialog's returnTotal.
                        this.dialog.refundAliPay(this.dialog.returnTotal, message.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(this.dialog.getContext(), e.toString(), 3);
                    }
                }

                break;
            default:
                super.handleMessage(message);
                break;
        }
    }
}
