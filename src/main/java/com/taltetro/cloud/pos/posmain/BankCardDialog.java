/*
 * Bank card payment dialog that preloads the amount field with the due amount and takes a voucher
 * number. Both buttons get listeners that read the dialog's fields directly. The caller must set
 * callback before OK is pressed, because BankCardOkListener returns silently while it is null.
 * Return sales only change the title and prompt text.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.rpos.R;

/**
 * 刷卡付款对话框
 * 提供银行卡支付的输入界面，包括金额输入和小票号输入
 * 支持正常销售和退货场景的不同提示信息
 */
public final class BankCardDialog extends Dialog
{
    /** Activity引用 */
    PosMainActivity activity;
    /** 应付金额 */
    double amount = 0;
    /** 金额输入框 */
    EditText amountEdit = null;
    /** 小票号输入框 */
    EditText voucherEdit = null;

    // 回调接口
    /** 刷卡支付回调 */
    public BankCardCallback callback = null;

    /**
     * 构造函数
     * @param activity Activity实例
     * @param amount 应付金额
     */
    public BankCardDialog(PosMainActivity activity, double amount) {
        // amount is kept as the ceiling that BankCardOkListener checks the entered value against.
        super(activity, R.style.DialogFloating);
        this.activity = activity;
        this.amount = amount;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //解决弹出键盘遮挡EdiText的问题，初始隐藏键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.dialog_bankcard);
        setCanceledOnTouchOutside(false); // 触摸窗口外不取消
        // 应收金额
        amountEdit = (EditText)findViewById(R.id.etAmount);
        // The due amount is shown with two decimals as both hint and text, so 12.5 becomes
        // "12.50". The cursor goes after it so that typing appends.
        String strAmount = String.format("%.2f", amount);
        amountEdit.setHint(strAmount);
        amountEdit.setText(strAmount);
        amountEdit.setSelection(amountEdit.length());
        // 小票号
        voucherEdit = (EditText)findViewById(R.id.etVoucherNo);
        voucherEdit.setText("");
        TextView textTitle = (TextView)findViewById(R.id.textViewOperator);
        TextView tvShowMessage = (TextView)findViewById(R.id.tvShowMessage);
        // For returns only the texts change; the amount checks in the OK listener stay the same.
        if (activity.saleBill.saleWay == SaleWay.RETURN) {
            textTitle.setText(activity.getString(R.string.bankreturnmoney));
            tvShowMessage.setText(activity.getString(R.string.bankreturncardnum));
        }
        // 确认
        Button btnConfirm = (Button)findViewById(R.id.buttonOk);
        btnConfirm.setOnClickListener(new BankCardOkListener(this));
        // 取消
        Button btnCancel = (Button)findViewById(R.id.buttonCancel);
        btnCancel.setOnClickListener(new BankCardCancelListener(this));
    }
}
