/*
 * Floating dialog for entering a salesman code. Confirm starts SalesmanQueryThread, which stores
 * its reply in response; SalesmanHandler then parses it, hands the salesman to listener and closes
 * the dialog. The listener, thread and handler classes share state through the package-private
 * fields.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.taltetro.cloud.rpos.R;

import org.json.JSONObject;

public class SalesmanDialog extends Dialog {
	static final String TAG = SalesmanDialog.class.getSimpleName();

	Context context;
	OnSalesmanSelectedListener listener;
    EditText salesmanEdit;
	JSONObject response = null;
	 
    private Button confirmButton;
    private Button cancelButton;

	String salesmanCode = "";
	/**
	 * Made with no Looper argument, so it binds to the constructing thread's Looper. Construct the
	 * dialog on the UI thread so worker messages are handled there.
	 */
	final Handler handler = new SalesmanHandler(this);

	public SalesmanDialog(Context c, OnSalesmanSelectedListener l) {
		super(c, R.style.DialogFloating);

		context = c;
		listener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.posmain_saleman_dialog);

		salesmanEdit = (EditText)findViewById(R.id.etOperator);
		cancelButton = (Button)findViewById(R.id.buttonCancel);
		confirmButton = (Button)findViewById(R.id.buttonComfirm);       		
	}

    @Override
    protected void onStart() {  
    	super.onStart();
    	Log.d(TAG, "onStart");

    	// Listeners are attached in onStart, after onCreate has looked up the buttons.
    	cancelButton.setOnClickListener(new SalesmanCancelListener(this));
		confirmButton.setOnClickListener(new SalesmanConfirmListener(this));
    }
    
    @Override
    protected void onStop () {
		super.onStop();
		Log.d(TAG, "onStop");
    }
}
