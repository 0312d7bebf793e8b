/*
 * A horizontal stepper made of a minus button, a value label and a plus button. initAttributes,
 * run by every constructor, reads the styled attributes with fallback resources, builds the three
 * children and routes their clicks to onClick. onClick steps value within [minValue, maxValue] and
 * reports it to the OnQuantitySelectedListener, or opens a dialog whose positive button goes to
 * QuantityInputListener. setValue clamps values set from code. The enabled field, not the View's
 * own state, gates clicks.
 */
package com.taltetro.cloud.pos.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.ids.StyleableIds;
import com.taltetro.cloud.rpos.R;

public class QuantityView extends LinearLayout implements View.OnClickListener {

	private Drawable addButtonBackground;
	private Drawable removeButtonBackground;
	private String addText;
	private String removeText;
	private int value;
	private int minValue;
	private int maxValue;
	private int textPadding;
	private Drawable background;
	private int textColor;
	private Button addButton;
	private Button removeButton;
	private TextView valueView;
	private OnQuantitySelectedListener changeListener;
	private boolean enabled;
	private int addTextColor;
	private int removeTextColor;

	/** Used to convert dp input into pixels where appropriate */
	private int dpToPx(float dp) {
		// Truncates toward zero: at density 1.5, 24 dp becomes 36 px and 10 dp becomes 15 px.
		float density = getResources().getDisplayMetrics().density;
		return (int)(density * dp);
	}
	
	/** 读出属性 */
	@SuppressWarnings("deprecation")
	private void initAttributes(AttributeSet attrs, int defStyle) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.paddingAttrs, defStyle, 0);
		
		// Read once here; it sets the children's enabled state at build time and is the flag
		// onClick checks.
		enabled = a.getBoolean(12, true);
		
		addText = getResources().getString(R.string.qv_add);
		if (a.hasValue(0))
			addText = a.getString(0);
		
		addButtonBackground = getResources().getDrawable(R.drawable.qv_btn_selector);
		if (a.hasValue(1))
			addButtonBackground = a.getDrawable(1);
		addTextColor = a.getColor(2, Color.BLACK);
		
		removeText = getResources().getString(R.string.qv_remove);
		if (a.hasValue(3))
			removeText = a.getString(3);
		
		removeButtonBackground = getResources().getDrawable(R.drawable.qv_btn_selector);
		if (a.hasValue(4))
			removeButtonBackground = a.getDrawable(4);
		removeTextColor = a.getColor(5, Color.BLACK);
		
		// Defaults give value 1 within 0..Integer.MAX_VALUE; min and max are read here, before
		// setValue uses them below.
		value = a.getInt(6, 1);
		maxValue = a.getInt(10, Integer.MAX_VALUE);
		minValue = a.getInt(11, 0);
		
		textPadding = (int) a.getDimension(9, dpToPx(24));
		textColor = a.getColor(8, Color.BLACK);
		background = getResources().getDrawable(R.drawable.qv_bg_selector);
		if (a.hasValue(7))
			background = a.getDrawable(7);

		a.recycle();
		
		int padding = dpToPx(10);
		
		//构造 + button
		addButton = new Button(getContext());
		addButton.setGravity(Gravity.CENTER);
		addButton.setPadding(padding,padding,padding,padding);
		// Zeroing both the View and the TextView minimums lets the button shrink to its text plus
		// the 10 dp padding.
		addButton.setMinimumHeight(0);
		addButton.setMinimumWidth(0);
		addButton.setMinHeight(0);
		addButton.setMinWidth(0);
		addButton.setEnabled(enabled);
		
		//API 16 兼容
		this.addButtonBackground = addButtonBackground;
		// setBackground exists only from API 16, so older devices take the deprecated call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.addButton.setBackground(this.addButtonBackground);
        } else {
            this.addButton.setBackgroundDrawable(this.addButtonBackground);
        }
		
		this.addText = addText;
		addButton.setText(this.addText);
		
		this.addTextColor = addTextColor;
		addButton.setTextColor(this.addTextColor);
		
		
		//构造 - button
		removeButton = new Button(getContext());
		removeButton.setGravity(Gravity.CENTER);	
		removeButton.setPadding(padding,padding,padding,padding);
		removeButton.setMinimumHeight(0);
		removeButton.setMinimumWidth(0);
		removeButton.setMinHeight(0);
		removeButton.setMinWidth(0);
		removeButton.setEnabled(enabled);
		
		//API 16 兼容
		this.removeButtonBackground = removeButtonBackground;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.removeButton.setBackground(this.removeButtonBackground);
        } else {
            this.removeButton.setBackgroundDrawable(this.removeButtonBackground);
        }
		
		this.removeText = removeText;
		removeButton.setText(this.removeText);
		
		this.removeTextColor = removeTextColor;
		removeButton.setTextColor(this.removeTextColor);
		
		
		//构造 - textview
		valueView = new TextView(getContext());
		valueView.setGravity(Gravity.CENTER);
		valueView.setEnabled(enabled);
		
		this.textColor = textColor;
		valueView.setTextColor(this.textColor);
		
		// Clamps the starting value to the range; no listener is set yet, so nothing is notified.
		setValue(value);
		
		this.background = background;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			valueView.setBackground(this.background);
        } else {
        	valueView.setBackgroundDrawable(this.background);
        }
		
		//添加textview的padding
		this.textPadding = textPadding;
		valueView.setPadding(this.textPadding, 0, this.textPadding, 0);
		
		
		//设置本控件排列
		setOrientation(LinearLayout.HORIZONTAL);
		
		//添加子控件
		addView(removeButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(valueView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(addButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		addButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		valueView.setOnClickListener(this);
	}

	public QuantityView(Context context) {
		super(context);
		initAttributes(null, 0);
	}

	public QuantityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
	}

	public QuantityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs, defStyle);
	}

	/**
	 * True only when the whole string parses as an int, so null, empty, decimal or out-of-range
	 * text gives false.
	 */
	static boolean isInteger(String str) {
		try {
			Integer.parseInt(str);  
			return true;  
		} catch (Exception e) {  
			return false;  
		}  	
	}

	// clamps to [minValue, maxValue]; the listener is only notified when no clamping was needed
	public final void setValue(int newValue) {
		boolean changed = false;
		if (newValue>maxValue) 
		{
			changed = true;
			newValue = maxValue;
		}
		if (newValue<minValue) {
			changed = true;
			newValue = minValue;
		}
		// Example with range 0..10: setValue(12) shows 10 without notifying; setValue(5) notifies
		// 5 before the field and label change.
		if (!changed && changeListener!=null) {
			changeListener.onQuantitySelected(newValue);
		}
		
		value = newValue;
		valueView.setText(String.valueOf(value));
	}
	
	public final void setOnQuantityChangeListener(OnQuantitySelectedListener listener) {
		changeListener = listener;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored on all three children while disabled.
		if (!enabled)
			return;
		
		if (v == addButton) {
			// At the maximum, a plus click does nothing and no listener call is made.
			if (value < maxValue) {
				value++;
				valueView.setText(String.valueOf(value));
				if (changeListener != null)
					changeListener.onQuantitySelected(value);
			}
		}
		else if (v == removeButton) {
			// With minimum 0, value 1 can still step down to 0, but value 0 cannot go below it.
			if (value - 1 >= minValue) {
				value--;
				valueView.setText(String.valueOf(value));
				if (changeListener != null)
					changeListener.onQuantitySelected(value);
			}
		}
		else if (v == valueView) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("修改宽度：");
			LayoutInflater inflater = LayoutInflater.from(getContext());				
			View view = inflater.inflate(R.layout.qv_dialog_changequantity, null, false);
			final EditText editText = (EditText) view.findViewById(R.id.qv_et_change_qty);		
			editText.setText(String.valueOf(value));
			// Preselecting the current value means typing replaces it.
			editText.selectAll();
			builder.setView(view);
			builder.setPositiveButton("确定", new QuantityInputListener(this,editText))				
			.setNegativeButton("取消", null);
			
			
			builder.show();
		}
	}
}
