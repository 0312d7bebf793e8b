/*
 * Keeps the group's checked-change listener attached to radio buttons as children come and go. A
 * direct RadioButton child gets an id if needed and the listener, a ViewGroup child is passed to
 * attachListeners, and removal detaches the listener. Each event is then forwarded to an optional
 * outer listener.
 */
package com.taltetro.cloud.pos.customview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

final class MyRadioGroupHierarchyListener implements
		ViewGroup.OnHierarchyChangeListener {
	final MyRadioGroup group;
	/**
	 * Optional outer listener; when it is null, events are not forwarded.
	 */
	ViewGroup.OnHierarchyChangeListener listener;

	private MyRadioGroupHierarchyListener(MyRadioGroup group) {
		this.group = group;
	}

	/**
	 * The byte argument only picks this overload and is unused.
	 */
	MyRadioGroupHierarchyListener(MyRadioGroup group, byte marker) {
		this(group);
	}

	@Override
	public final void onChildViewAdded(View parent, View child) {

		// Events whose parent is not the group itself are only forwarded.
		if (parent == group && child instanceof RadioButton) {
			// A radio button without an id gets its hashCode as its id so the group can track it
			// by id.
			if (child.getId() == View.NO_ID) {
				child.setId(child.hashCode());
			}
			((RadioButton) child)
					.setOnCheckedChangeListener(group.checkedChangeListener);
		} else if (parent == group && child instanceof ViewGroup) {
			group.attachListeners((ViewGroup) child);
		}

		if (listener != null)
			listener.onChildViewAdded(parent, child);
	}

	@Override
	public final void onChildViewRemoved(View parent, View child) {
		if (parent == group && child instanceof RadioButton) {
			((RadioButton) child).setOnCheckedChangeListener(null);
		} else if (parent == group && child instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) child;
			RadioButton rb = group.findRadioButton(vg);
			rb.setOnCheckedChangeListener(null);
		}

		if (listener != null)
			listener.onChildViewRemoved(parent, child);
	}
}
