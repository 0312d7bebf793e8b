/*
 * A LinearLayout that tracks one checked RadioButton id among buttons nested at any depth. addView
 * and collectRadioButtons record each RadioButton in an added subtree, and a button that arrives
 * checked becomes the selection after the previous one is unchecked. check and setButtonChecked
 * find buttons through findViewById, so buttons need ids. attachListeners gives id-less buttons
 * their hash code and installs the shared check listener. setCheckedId stores the id and calls the
 * IndexSelectionListener.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;

public class MyRadioGroup extends LinearLayout {

	// holds the checked id; the selection is empty by default
	int checkedId = -1;
	// notified whenever the checked id changes
	private IndexSelectionListener onCheckedChangeListener;
	// wraps the hierarchy listener set from outside
	private MyRadioGroupHierarchyListener hierarchyChangeWrapper;
	// attached to every child radio button
	CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private ArrayList radioButtons;
	// set while checked states are changed from code
	boolean ignoreCheckChange = false;

	public MyRadioGroup(Context context) {
		super(context);
		// Only the code-built form forces vertical; the XML form keeps the orientation the
		// attributes give.
		setOrientation(LinearLayout.VERTICAL);
		init();
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		checkedChangeListener = new MyRadioGroupCheckListener(this, (byte) 0);
		hierarchyChangeWrapper = new MyRadioGroupHierarchyListener(this,
                (byte) 0);
		// The wrapper is handed to the base class once, here; later setOnHierarchyChangeListener
		// calls only swap the listener inside it.
		super.setOnHierarchyChangeListener(hierarchyChangeWrapper);
		radioButtons = new ArrayList();
	}

	/**
	 * Does nothing when the id is not found or belongs to a view that is not a RadioButton.
	 */
	final void setButtonChecked(int childId, boolean checked) {
		final View ref = findViewById(childId);// look for the button in the
												// view hierarchy
		// if it's a RadioButton, then set it's checked state
		if (ref != null && ref instanceof RadioButton) {
			((RadioButton) ref).setChecked(checked);
		}
	}

	static void access$1600(MyRadioGroup MyRadioGroup, int childId) {
		MyRadioGroup.setButtonChecked(childId, false);
	}

	/**
	 * Notifies even when the id is unchanged or -1.
	 */
	void setCheckedId(int childId) {

		this.checkedId = childId;
		if (this.onCheckedChangeListener != null) {
			// call the callback
			this.onCheckedChangeListener.onSelected(this.checkedId);
		}
	}

	/**
	 * Recursive walk for groups added through addView; a checked button found later in the walk
	 * replaces an earlier one as the selection.
	 */
	private void collectRadioButtons(ViewGroup parent) {
		int count = parent.getChildCount();
		for (int index = 0; index < count; index++) {
			if (parent.getChildAt(index) instanceof RadioButton) {
				RadioButton button = (RadioButton) parent.getChildAt(index);
				radioButtons.add(button);
				if (button.isChecked()) {
					ignoreCheckChange = true;
				
					if (checkedId != -1) {
						setButtonChecked(checkedId, false);
					}
					ignoreCheckChange = false;
					setCheckedId(((button)).getId());
				}
			} else if (parent.getChildAt(index) instanceof ViewGroup) {
				collectRadioButtons((ViewGroup) parent.getChildAt(index));
			}
		}

	}

	static void access$2100(MyRadioGroup MyRadioGroup, int checkId) {
		MyRadioGroup.setCheckedId(checkId);
	}

	final void attachListeners(ViewGroup parent) {
		int count = parent.getChildCount();
		for (int index = 0; index < count; index++) {
			if (parent.getChildAt(index) instanceof RadioButton) {
				RadioButton button = (RadioButton) parent.getChildAt(index);
				// The findViewById lookups need an id, so a button without one gets its hash code.
				if (button.getId() == View.NO_ID) {
					button.setId(button.hashCode());
				}
				button.setOnCheckedChangeListener(checkedChangeListener);
			} else if (parent.getChildAt(index) instanceof ViewGroup) {
				attachListeners((ViewGroup) parent.getChildAt(index));
			}
		}
	}

	/**
	 * Children are scanned in order: each RadioButton child becomes the candidate, but the first
	 * ViewGroup child ends the scan, and that child's recursive result, possibly null, is
	 * returned.
	 */
	public final RadioButton findRadioButton(ViewGroup parent) {

		RadioButton button = null;
		int count = parent.getChildCount();
		for (int index = 0; index < count; index++) {
			if (parent.getChildAt(index) instanceof RadioButton) {
				button = (RadioButton) parent.getChildAt(index);
			} else if (parent.getChildAt(index) instanceof ViewGroup) {
				button = findRadioButton((ViewGroup) parent.getChildAt(index));
				findRadioButton((ViewGroup) parent.getChildAt(index));
				return button;
			}
		}
		return button;
	}

	public final void check(int id) {
		// -1 always passes, so clearing runs even with nothing checked; re-checking the current id
		// does nothing. Example: with checkedId 5, check(7) unchecks 5, checks 7 and notifies 7.
		if (id == -1 || (id != checkedId)) {
			if (checkedId != -1) {
				setButtonChecked(checkedId, false);
			}
			if (id != -1) {
				setButtonChecked(id, true);
			}
			setCheckedId(id);
		}
	}

	public final void setOnCheckedChangeListener(
			IndexSelectionListener listener) {
		onCheckedChangeListener = listener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof RadioButton) {
			final RadioButton button = (RadioButton) child;
			radioButtons.add(button);
			if (button.isChecked()) {
				ignoreCheckChange = true;
				if (checkedId != -1) {
					setButtonChecked(checkedId, false);
				}
				ignoreCheckChange = false;
				setCheckedId(button.getId());
			}
		} else if (child instanceof ViewGroup) {
			collectRadioButtons((ViewGroup) child);
		}
		// Any selection change above is recorded and notified before the base class attaches the
		// child.
		super.addView(child, index, params);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MyRadioGroup$LayoutParams;
	}

	@Override
	protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
		return new MyRadioGroup$LayoutParams();
	}

	@Override
	public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MyRadioGroup$LayoutParams(getContext(), attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// checks the appropriate radio button as requested in the XML file
		if (this.checkedId != -1) {
			ignoreCheckChange = true;
			setButtonChecked(checkedId, true);
			ignoreCheckChange = false;
			setCheckedId(this.checkedId);
		}
	}

	@Override
	public void setOnHierarchyChangeListener(
			ViewGroup.OnHierarchyChangeListener listener) {
		hierarchyChangeWrapper.listener = listener;
	}

}
