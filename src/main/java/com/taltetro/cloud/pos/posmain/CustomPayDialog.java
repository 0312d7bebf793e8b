/*
 * Floating dialog that asks for the amount, and optionally a remark, for a custom payment method.
 * The constructor stores the owning activity, the payment method and a suggested amount. onCreate
 * builds the views, fills them in and wires the OK and cancel buttons to their listeners, which
 * read the input fields and the public listener callback.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.rpos.R;

public final class CustomPayDialog extends Dialog {
    private TextView titleView;
    EditText amountInput;
    private TextView amountLabel;
    PosMainActivity activity;
    double amount;
    /**
     * Optional callback that is null until a caller sets it before the dialog is confirmed.
     */
    public AmountCallback listener = null;
    private CurrencyInfo sale;
    private Button cancelButton;
    private Button okButton;
    EditText remarksInput;
    
    public CustomPayDialog(PosMainActivity context, CurrencyInfo sale, double amount) {
        super(context, R.style.DialogFloating);
        this.activity = context;
        this.amount = amount;
        this.sale = sale;
    }
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches do not close the dialog, and the keyboard starts hidden while the window
        // resizes when it appears.
        setCanceledOnTouchOutside(false);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.dialog_custompay);
        this.titleView = (TextView) findViewById(R.id.textView_custompay_Title);
        this.amountInput = (EditText) findViewById(R.id.et_custompay_Amount);
        this.amountLabel = (TextView) findViewById(R.id.textView_custompay_amount);
        this.cancelButton = (Button) findViewById(R.id.button_custompay_Cancel);
        this.okButton = (Button) findViewById(R.id.button_custompay_Ok);
        this.remarksInput = (EditText) findViewById(R.id.et_custompay_remarks);
        this.titleView.setText(this.sale.name);
        // For a return sale, the amount label switches to the return wording.
        if (this.activity.saleBill.saleWay == SaleWay.RETURN) {
            this.amountLabel.setText(this.activity.getString(R.string.pospay_paymentname_return));
        }
        // The double is turned into text with String.valueOf, so 10 shows as "10.0" and 12.5 as
        // "12.5". The same text is used as both hint and value, and the cursor goes to its end.
        String amount = new StringBuilder(String.valueOf(this.amount)).toString();
        this.amountInput.setHint(amount);
        this.amountInput.setText(amount);
        this.amountInput.setSelection(this.amountInput.length());
        this.okButton.setOnClickListener(new PayConfirmListener(this));
        this.cancelButton.setOnClickListener(new DialogCancelListener(this));
    }
}
