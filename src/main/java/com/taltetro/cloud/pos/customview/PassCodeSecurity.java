/*
 * A LinearLayout that inflates the passcode form into itself and submits a passcode change.
 * onAttachedToWindow looks up the three fields, empties them, focuses the old-passcode field and
 * hooks the OK button to PassCodeClickListener. changePassCode reads the trimmed old and new
 * passcodes and hands them to PassCodeUpdateThread. Because the fields are found only on attach,
 * changePassCode depends on the view having been attached.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

public class PassCodeSecurity extends LinearLayout {

    EditText oldPassCode;
    EditText newPassCode;
    EditText confirmPassCode;

    final Handler handler = new PassCodeHandler(this);

    public PassCodeSecurity(Context context) {
        this(context, null);
    }

    public PassCodeSecurity(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.activity_passcode, this);

    }

    public PassCodeSecurity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.activity_passcode, this);
    }

    // runs the update on a worker thread unless a progress dialog is already showing
    final synchronized void changePassCode() {
        // Being synchronized, two calls on the same view cannot run this check and start a thread
        // at the same time.
        if(ProgressUtil.progressDialog == null){
            ProgressUtil.showProgress(getContext(), getContext().getString(R.string.ProgressMessageWait));
            String oldPass = oldPassCode.getText().toString().trim();
            String newPass = newPassCode.getText().toString().trim();
            Thread th = new PassCodeUpdateThread(this,oldPass, newPass);
            th.start();
        }
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        Log.w("", " onFinishInflate");

    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.w("", " onAttachedToWindow");

        oldPassCode = (EditText) findViewById(R.id.etOldPassCode);
        newPassCode = (EditText) findViewById(R.id.etNewPassCode);
        confirmPassCode = (EditText) findViewById(R.id.etCofirmPass);

        // Every attach clears the fields, so re-attaching the view discards anything typed before.
        oldPassCode.setText("");
        newPassCode.setText("");
        confirmPassCode.setText("");

        oldPassCode.requestFocus();

        Button ok = (Button) findViewById(R.id.btnOk);
        ok.setOnClickListener(new PassCodeClickListener(this));
    }

}
