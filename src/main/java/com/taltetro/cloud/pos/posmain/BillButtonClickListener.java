/*
 * Passes the text of whichever Button was tapped to NumberInputDialog.appendInput for the owning
 * dialog, printing any failure instead of passing it on, such as a view that is not a Button.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.Button;

final class BillButtonClickListener implements
		android.view.View.OnClickListener {
	
	final NumberInputDialog owner;
	
	BillButtonClickListener(NumberInputDialog numberInputDialog) {
		owner = numberInputDialog;
	}
	
	@Override
	public final void onClick(View button) {
		try{
			Button b = (Button)button;
			NumberInputDialog.appendInput(owner,b.getText().toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	
	}
}
