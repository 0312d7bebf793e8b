/*
 * Built with the no-argument Handler constructor, so it handles messages on the looper of the
 * thread that created it and turns worker results into screen updates. Codes 1001 and 1002 clear
 * the loaded rows and show the error text. Code 1000 is read against HttpApi.getApiMethod(), so
 * the same case finishes either a bill query or a return commit. Code 10 recomputes the return
 * amount from the rows, 11 finishes a return, and 12 asks the user to accept or retry the upload
 * of sale data.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.util.Iterator;

final class ReturnMessageHandler extends Handler
{
	final PosSaleReturnByBillNo activity;

    // Constructor
    ReturnMessageHandler(PosSaleReturnByBillNo posSaleReturnByBillNo)
    {
        super();
        this.activity = posSaleReturnByBillNo;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1001:   //该条消息携带的是错误信息
            case 1002:
            {
                // Clearing saleFlows and redrawing drops any rows a failed load had half filled.
                // obj must hold the error text here.
                activity.saleFlows.clear();
                activity.updateDataGrid();

                ProgressUtil.dismiss();
                ToastUtil.show(activity.getContext(), msg.obj.toString(), 3);

                break;
            }
            case 1000: //该条消息携带的是提交结果
            {
                // The branch follows whatever method name HttpApi.getApiMethod() returns when the
                // message is handled, not anything in the message itself.
                if (HttpApi.getApiMethod().equalsIgnoreCase("api/clientbill/returnquery"))
                {
                    activity.tvBillNo.setText((String) msg.obj);
                    activity.updateDataGrid();

                    ProgressUtil.dismiss();
                }
                else if (HttpApi.getApiMethod().equalsIgnoreCase("api/clientbill/commit"))
                {
                    // 保存流水到本地数据库
                    activity.lastSale.flowNo = activity.posSession.currentFlowNo;
                    // lastSale.flowNo is copied just above, before saveFlows and resetFlows run,
                    // so it is taken before the flows are reset.
                    activity.posSession.saveFlows();

                    // 重置POS流水
                    activity.posSession.resetFlows();

                    // 已开启了上传流水
                    if(activity.uploadConfig.getUploadMode() == 0)
                    {
                        // 重置销售单对象
                        activity.resetBill();

                        // 关闭等待界面提示
                        ProgressUtil.dismiss();

                        // Upload mode 0 ends the return here with the bill reset, the progress
                        // closed and a toast.
                        ToastUtil.show(activity.getContext(), R.string.pospay_Message1007, 1, true);
                    }
                    else
                    {
                        // 弹出的等待界面
                        ProgressUtil.show(activity.getContext().getString(R.string.pospay_Message1019));
                        // Any upload mode other than 0 shows a progress message and calls
                        // postPosData instead of resetting the bill.
                        activity.postPosData();//上传销售流水
                    }
                }
                break;
            }
            case 10:
            {
                try
                {
                    double total = 0;
                    Iterator<SaleFlow> iterator = activity.saleFlows.iterator();
                    while (iterator.hasNext())
                    {
                        SaleFlow p = iterator.next();

                        // Rows with no return quantity are skipped. Each other row adds
                        // curReturnQty times price rounded to two places, so 2 x 12.50 and 1 x
                        // 3.20 give 28.2 before the small-change rounding below.
                        if(p.curReturnQty == 0)
                            continue;
                        else
                            total += CommonUtils.roundDecimal(p.curReturnQty * p.price, 2);
                    }

                    total = CommonUtils.roundSmallChange(SaleWay.RETURN, total);
                    // String.valueOf prints the double as it is, so 28.2 shows as "28.2", not
                    // "28.20".
                    activity.tvReturnAmount.setText(String.valueOf(total));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    ToastUtil.show(activity.getContext(), e.toString(), 3);
                }
                break;
            }
            case 11:
            {
                // 重置销售单对象
                activity.resetBill();

                // 关闭等待界面提示
                ProgressUtil.dismiss();

                // This is the same finish as upload mode 0 in the commit branch: bill reset,
                // progress closed and a success toast.
                ToastUtil.show(activity.getContext(), R.string.pospay_Message1007, 1, true);
                break;
            }
            case 12:
            {
                String title = activity.getContext().getString(R.string.app_name);
                String message = activity.getContext().getString(R.string.pospay_Message1008);
                String description = activity.getContext().getString(R.string.posmain_Message0020);
                // The prompt joins the fixed message, the text in obj and the fixed description
                // with CRLF line breaks, so obj must not be null.
                String textUplaodTip = message + "\r\n" + msg.obj.toString() + "\r\n" + description;

                String okText = activity.getContext().getString(R.string.posmain_Message0021);
                String cancelText = activity.getContext().getString(R.string.posmain_Message0022);
                AlertDialog dialog = new AlertDialog.Builder(activity.getContext())
                        .setTitle(title)
                        .setMessage(textUplaodTip)
                        .setPositiveButton(okText, new ConfirmClickListener3(this))
                        .setNegativeButton(cancelText, new RetryClickListener2(this))
                        .create();
                // The dialog cannot be cancelled, so it closes only through its two buttons. The
                // positive one resets the bill and closes the screen, and the negative one calls
                // postPosData again.
                dialog.setCancelable(false);
                dialog.show();

                break;
            }
        }
        // Codes not listed above reach only the base Handler, and handled codes also pass to it
        // after their case runs.
        super.handleMessage(msg);
    }
}
