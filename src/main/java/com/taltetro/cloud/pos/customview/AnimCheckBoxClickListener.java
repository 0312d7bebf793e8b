/*
 * Flips the box's checked state on every click by passing the inverse of its current checked field
 * to setChecked.
 */
package com.taltetro.cloud.pos.customview;

import android.view.View;

final class AnimCheckBoxClickListener implements View.OnClickListener {
  final AnimCheckBox checkBox;

  AnimCheckBoxClickListener(AnimCheckBox checkBox) {
    this.checkBox = checkBox;
  }

  @Override
  public final void onClick(View view) {
    checkBox.setChecked(!checkBox.checked);
  }
}
