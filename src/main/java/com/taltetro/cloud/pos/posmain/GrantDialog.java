/*
 * Dialog that asks an operator for a code and password to authorise a POS action. The grant button
 * starts GrantThread, which sends the mode and discount rate to the server and reports back
 * through GrantHandler. On success the handler logs the grant, calls listener and closes the
 * dialog. progressDialog also works as a busy flag: showProgress sets it before the thread starts,
 * and dismissProgress resets it when a result message arrives.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ProgressBarDialog;
import com.taltetro.cloud.rpos.R;

public final class GrantDialog extends Dialog {
    private String title = "";
    int discountRate = 0;
    PosRight mode = PosRight.NONE;
    EditText operatorInput = null;
    EditText passwordInput = null;
    ProgressBarDialog progressDialog = null;
    /**
     * Set by the caller before the dialog is shown. If it stays null, a successful grant only
     * closes the dialog.
     */
    public GrantListener listener = null;
    /**
     * Created along with the dialog, so messages posted by GrantThread are handled on the thread
     * that built the dialog.
     */
    Handler handler = new GrantHandler(this);

    public GrantDialog(Context context, PosRight grantMode, int rate, String titleText) {
        super(context, R.style.DialogFloating);
        this.mode = grantMode;
        this.discountRate = rate;
        this.title = titleText;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pos_checkgrant);
        ((TextView) findViewById(R.id.textViewTitle)).setText(this.title);
        this.operatorInput = (EditText) findViewById(R.id.etOperator);
        this.passwordInput = (EditText) findViewById(R.id.etPassword);
        this.operatorInput.setText("");
        this.passwordInput.setText("");
        ((Button) findViewById(R.id.buttonGrant)).setOnClickListener(new GrantClickListener(this));
        ((Button) findViewById(R.id.buttonCancel)).setOnClickListener(new CancelClickListener3(this));
    }

    final synchronized void showProgress(String message) {
        this.progressDialog = new ProgressBarDialog(getContext());
        this.progressDialog.show();
        this.progressDialog.setMessage(message);
    }

    final synchronized void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
}
