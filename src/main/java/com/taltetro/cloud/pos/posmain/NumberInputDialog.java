/*
 * Floating numeric keypad dialog that collects typed characters in inputBuffer and shows them in
 * inputView. onCreate sets the title, sends every digit button and the dot button to one shared
 * BillButtonClickListener, the confirm button to PayClickListener, and the backspace button to
 * BackspaceListener on click and ClearListener on long press; each listener receives this dialog.
 * appendInput is the static helper that enforces the length and decimal limits. onCreate must have
 * run before appendInput is used, because appendInput writes to inputView.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.taltetro.cloud.rpos.R;

public final class NumberInputDialog extends Dialog
{
	private String title = null;
	/**
	 * Characters typed so far; appendInput extends it and the whole buffer is shown as-is in
	 * inputView.
	 */
	StringBuffer inputBuffer = new StringBuffer("");
	TextView inputView = null;
	public MessageShower callback = null;

	public NumberInputDialog(Context paramContext, String paramString)
	{
		super(paramContext, R.style.DialogFloating);
		this.title = paramString;
	}

	// 追加输入字符：无小数点时最多10位，有小数点时最多两位小数
	static void appendInput(NumberInputDialog dialog, String text)
	{
		// Position of the decimal point, or -1 when none has been entered; it decides which limit
		// applies below.
		int dotIndex = dialog.inputBuffer.indexOf(".");
		if (dotIndex < 0)
		{
			// Without a point the buffer grows to at most 10 characters; at 10 the new text is
			// dropped, but the view is still refreshed.
			if (dialog.inputBuffer.length() < 10)
			{
				dialog.inputBuffer.append(text);
			}
			dialog.inputView.setText(dialog.inputBuffer);
			return;
		}

		int length = dialog.inputBuffer.length();
		// With a point, only 0 or 1 digits may already follow it: for "12." (dotIndex 2) lengths 3
		// and 4 accept a digit, giving "12.5" then "12.50", and at length 5 input stops.
		if (length != dotIndex + 1 && length != dotIndex + 2)
		{
			return;
		}
		// A second point is ignored here, so the buffer holds at most one point.
		if (!text.equalsIgnoreCase("."))
		{
			dialog.inputBuffer.append(text);
			dialog.inputView.setText(dialog.inputBuffer);
		}
	}

	protected final void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.dialog_number);
		setCanceledOnTouchOutside(true);
		((TextView)findViewById(R.id.tvTitle)).setText(this.title);

		Button button0 = (Button)findViewById(R.id.buttonNum0);
		Button button1 = (Button)findViewById(R.id.buttonNum1);
		Button button2 = (Button)findViewById(R.id.buttonNum2);
		Button button3 = (Button)findViewById(R.id.buttonNum3);
		Button button4 = (Button)findViewById(R.id.buttonNum4);
		Button button5 = (Button)findViewById(R.id.buttonNum5);
		Button button6 = (Button)findViewById(R.id.buttonNum6);
		Button button7 = (Button)findViewById(R.id.buttonNum7);
		Button button8 = (Button)findViewById(R.id.buttonNum8);
		Button button9 = (Button)findViewById(R.id.buttonNum9);
		Button buttonDot = (Button)findViewById(R.id.buttonDot);
		Button buttonSure = (Button)findViewById(R.id.buttonSure);

		BillButtonClickListener onClickListener = new BillButtonClickListener(this);
		button0.setOnClickListener(onClickListener);
		button1.setOnClickListener(onClickListener);
		button2.setOnClickListener(onClickListener);
		button3.setOnClickListener(onClickListener);
		button4.setOnClickListener(onClickListener);
		button5.setOnClickListener(onClickListener);
		button6.setOnClickListener(onClickListener);
		button7.setOnClickListener(onClickListener);
		button8.setOnClickListener(onClickListener);
		button9.setOnClickListener(onClickListener);
		buttonDot.setOnClickListener(onClickListener);
		// The dot button shares the digit listener but starts disabled, so points cannot be
		// entered from it.
		buttonDot.setEnabled(false);

		buttonSure.setOnClickListener(new PayClickListener(this));

		this.inputView = ((TextView)findViewById(R.id.tvInputView));
		this.inputView.setHint(R.string.tips_inputed_number_validaty);
		this.inputView.setText("");

		Button btnBackspace = (Button)findViewById(R.id.btnBackspace);
		btnBackspace.setOnClickListener(new BackspaceListener(this));
		// A normal press and a long press on the same button go to two separate listeners.
		btnBackspace.setOnLongClickListener(new ClearListener(this));
	}
}
