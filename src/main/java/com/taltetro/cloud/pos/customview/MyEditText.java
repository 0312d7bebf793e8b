/*
 * An EditText that prints every text passed to setText(CharSequence, BufferType) to standard
 * output after applying it.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

public class MyEditText extends EditText {

	
	private String text="";
	public MyEditText(Context context) {
		super(context);
		text="";
	}

 

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
		System.out.println("---------------"+text);
	}
	
	
 
}
