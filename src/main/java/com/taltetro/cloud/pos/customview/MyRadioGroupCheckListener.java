package com.taltetro.cloud.pos.customview;

import android.view.View;
import android.widget.CompoundButton;

final class MyRadioGroupCheckListener implements CompoundButton.OnCheckedChangeListener {
	final MyRadioGroup group;

	private MyRadioGroupCheckListener(MyRadioGroup group) {
		this.group = group;
	}

	MyRadioGroupCheckListener(MyRadioGroup group, byte marker) {
		this(group);
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// The flag makes callbacks fired by unchecking the previous button be ignored. A checkedId of -1 skips that
		// call. Then the tapped button's id becomes checkedId.
		if (!group.ignoreCheckChange) {
			group.ignoreCheckChange = true;
			if (group.checkedId != -1) {
				View checkedView = group.findViewById(group.checkedId);
				if (checkedView instanceof CompoundButton) {
					((CompoundButton) checkedView).setChecked(false);
				}
			}
			group.ignoreCheckChange = false;

			int id = buttonView.getId();
			group.setCheckedId(id);
		}
	}

}
