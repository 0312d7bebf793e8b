/*
 * Numeric keypad dialog for an amount off, a discount rate, a quantity or a table number, selected
 * by discountMode. onCreate sizes the dialog, sets the title and hint for the mode, and wires the
 * listeners. Those listeners all share this dialog's state: the keypad, backspace, clear and type
 * listeners edit inputBuffer and copy it into inputView. DiscountConfirmListener reads the buffer
 * and discountMode when OK is pressed. The rate/amount radio group can change the mode while the
 * dialog is open, so the listeners read it on each event.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.rpos.R;

public final class DiscountDialog extends Dialog
{
    /**
     * Requested size of the root layout, copied into its layout params in onCreate.
     */
    private int width;
    private int height;
    /**
     * Characters typed so far. The confirm listener parses this buffer, never the text of
     * inputView.
     */
    StringBuilder inputBuffer = new StringBuilder("");
    /**
     * After onCreate the value 5 never remains: it is rewritten to 2, and the radio group then
     * switches between 1 and 2.
     */
    int discountMode = 0; // 1:折让金额, 2:折扣率, 3:数量, 4:桌号, 5:折扣率/折让金额可切换
    TextView inputView = null;     // 输入控件
    double maxAmount = 0.0;        // 最大输入值
    boolean hasMaxAmount = false;  // 是否设置最大值

    View tableWarnLayout;
    /**
     * State of the table warning checkbox, loaded from the table_warn system parameter and flipped
     * by TableWarnToggleListener.
     */
    boolean tableWarn;

    // 回调接口
    public DiscountCallback callback = null;

    /**
     * 构造函数
     * @param context 上下文
     * @param title 输入模式
     * @param pwidth 宽度
     * @param pheight 高度
     */
    public DiscountDialog(Context context, int title, int pwidth, int pheight) {
        super(context, R.style.DialogFloating);
        width = pwidth;
        height = pheight;
        // The parameter named title carries the mode number. No maximum is set, so amount mode
        // accepts any value here.
        discountMode = title;
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param pwidth 宽度
     * @param pheight 高度
     * @param amount 最大折让金额
     */
    public DiscountDialog(Context context, int pwidth, int pheight, double amount) {
        super(context, R.style.DialogFloating);
        width = pwidth;
        height = pheight;
        // This form opens in switchable mode 5 and keeps amount as the ceiling for the amount-off
        // option.
        discountMode = 5;
        maxAmount = amount;
        hasMaxAmount = true;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_paydiscount);
        setCanceledOnTouchOutside(false);
        RelativeLayout linearLayout = (RelativeLayout)findViewById(R.id.linearPayDiscount);
        // width and height go straight into the layout params, so they are pixel sizes or layout
        // constants.
        ViewGroup.LayoutParams linearParam =linearLayout.getLayoutParams();
        linearParam.width = width;
        linearParam.height = height;
        linearLayout.setLayoutParams(linearParam);

        inputView = (TextView)findViewById(R.id.tvInputView);
        tableWarnLayout = findViewById(R.id.ll_table);
        tableWarnLayout.setOnClickListener(new TableWarnToggleListener(this));

        // A missing table_warn parameter counts as "Y", so the checkbox starts ticked.
        String tableWarnSetting = PosDatabase.getSysParm("table_warn", "Y");
        if ("Y".equals(tableWarnSetting)) {
            tableWarn = true;
        } else {
            tableWarn = false;
        }

        if (tableWarn) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_checkbox_y);
            // setCompoundDrawables draws within the drawable's own bounds, so the bounds are set
            // to its minimum size first; with empty bounds the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            TextView textView = (TextView) tableWarnLayout.findViewById(R.id.tv_check_table);
            textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_checkbox_n);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            TextView textView = (TextView) tableWarnLayout.findViewById(R.id.tv_check_table);
            textView.setCompoundDrawables(drawable, null, null, null);
        }
        TextView dialogTitle = (TextView)findViewById(R.id.tv_title);
        View cancelButton = findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(new DiscountCancelListener(this));

        if (discountMode == 1) {
            dialogTitle.setText(R.string.posmain_discount_price);
            inputView.setHint(R.string.pospay_discountedAmount);
        } else if (discountMode == 2) {
            dialogTitle.setText(R.string.posmain_discount_rate);
            inputView.setHint(R.string.pospay_discountRate);
        } else if (discountMode == 3) {
            dialogTitle.setText(R.string.posmain_saleflow_qnty);
            inputView.setHint(R.string.tips_inputed_number_validaty);
        } else if (discountMode == 4) {
            dialogTitle.setText(R.string.posmain_tablenum);
            // The table warning row is shown only in table mode.
            tableWarnLayout.setVisibility(View.VISIBLE);
            inputView.setHint("");
        } else if (discountMode == 5) {
            // Mode 5 becomes rate mode here, so the dot key set up below stays disabled until the
            // user picks the amount option.
            discountMode = 2;
            dialogTitle.setText(R.string.posmain_btn_discount);
            findViewById(R.id.memberRadioGroup).setVisibility(View.VISIBLE);
            inputView.setHint(R.string.pospay_discountRate);
        }

        Button buttonNum0 = (Button)findViewById(R.id.buttonNum0);
        Button buttonNum1 = (Button)findViewById(R.id.buttonNum1);
        Button buttonNum2 = (Button)findViewById(R.id.buttonNum2);
        Button buttonNum3 = (Button)findViewById(R.id.buttonNum3);
        Button buttonNum4 = (Button)findViewById(R.id.buttonNum4);
        Button buttonNum5 = (Button)findViewById(R.id.buttonNum5);
        Button buttonNum6 = (Button)findViewById(R.id.buttonNum6);
        Button buttonNum7 = (Button)findViewById(R.id.buttonNum7);
        Button buttonNum8 = (Button)findViewById(R.id.buttonNum8);
        Button buttonNum9 = (Button)findViewById(R.id.buttonNum9);
        Button buttonDot = (Button)findViewById(R.id.buttonDot);
        Button buttonSure = (Button)findViewById(R.id.buttonSure);

        // One listener serves all digit keys and the dot, and takes the character to add from the
        // pressed button's label.
        KeypadClickListener onKeyClickListener = new KeypadClickListener(this);
        buttonNum0.setOnClickListener(onKeyClickListener);
        buttonNum1.setOnClickListener(onKeyClickListener);
        buttonNum2.setOnClickListener(onKeyClickListener);
        buttonNum3.setOnClickListener(onKeyClickListener);
        buttonNum4.setOnClickListener(onKeyClickListener);
        buttonNum5.setOnClickListener(onKeyClickListener);
        buttonNum6.setOnClickListener(onKeyClickListener);
        buttonNum7.setOnClickListener(onKeyClickListener);
        buttonNum8.setOnClickListener(onKeyClickListener);
        buttonNum9.setOnClickListener(onKeyClickListener);
        buttonDot.setOnClickListener(onKeyClickListener);
        // Only amount and quantity take decimals; rates and table numbers are whole numbers, so
        // the dot is disabled for them.
        buttonDot.setEnabled(discountMode == 1 || discountMode == 3);
        View buttonBackspace = findViewById(R.id.btnBackspace);
        buttonBackspace.setOnClickListener(new BackspaceClickListener2(this));
        buttonBackspace.setOnLongClickListener(new ClearLongClickListener2(this));

        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.memberRadioGroup);
        // The group is visible only in mode 5, so in other modes the user cannot trigger this
        // listener.
        radioGroup.setOnCheckedChangeListener(new DiscountTypeListener(this, buttonDot));

        buttonSure.setOnClickListener(new DiscountConfirmListener(this));
    }
}
