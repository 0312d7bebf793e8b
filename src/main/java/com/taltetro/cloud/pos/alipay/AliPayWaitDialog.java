/*
 * Non-cancelable wait dialog for a pay request whose cancel button stays hidden until
 * showCancelButton; pressing it calls cancelPayment, which shows a cancel message and notifies
 * cancelListener.
 */
package com.taltetro.cloud.pos.alipay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltetro.cloud.rpos.R;

public final class AliPayWaitDialog extends Dialog {
    /**
     * Both views are looked up in onCreate, which Dialog runs on the first show(), so setMessage
     * and showCancelButton only work after show.
     */
    private TextView messageView;
    Button cancelButton;
    public PayCancelListener cancelListener = null;
    
    public AliPayWaitDialog(Context context) {
        super(context, R.style.MyProgressDialog);
    }
    
    final synchronized void cancelPayment() {
        // With no listener set, the cancel request is ignored and the message stays unchanged.
        if (cancelListener != null) {
                setMessage(getContext().getString(R.string.pospay_alipay_cancel));
            cancelListener.onCancel();
        }
    }
    
    public final void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
    }
    
    public final void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alipaywait);
        
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        messageView = (TextView)findViewById(R.id.tvProgressBar);
        cancelButton = (Button)findViewById(R.id.btnCancelPay);
        cancelButton.setVisibility(View.INVISIBLE);
        cancelButton.setOnClickListener(new WaitDialogCancelListener(this));
    }
}
