/*
 * Drives the check animation of an AnimCheckBox: on each frame it scales progress up toward its
 * earlier value, shrinks the sweep angle to zero, fades the fill in and redraws.
 */
package com.taltetro.cloud.pos.customview;

import android.animation.ValueAnimator;

final class AnimCheckBoxCheckedAnimator implements ValueAnimator.AnimatorUpdateListener {
  final AnimCheckBox checkBox;
  private final float previousProgress;
  private final float halfStroke;
  private final float halfStrokeInDegree;

  AnimCheckBoxCheckedAnimator(AnimCheckBox checkBox,
                              float previousProgress,
                              float halfStroke,
                              float halfStrokeInDegree) {
    this.checkBox = checkBox;
    this.previousProgress = previousProgress;
    this.halfStroke = halfStroke;
    this.halfStrokeInDegree = halfStrokeInDegree;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    final float p = animation.getAnimatedFraction();
    checkBox.progress = previousProgress * p;
    // The sweep exists only while p is at most halfStroke; with halfStroke 0.5 and
    // halfStrokeInDegree 360, p 0.25 gives 90 and p 0.5 gives 0.
    if (p <= halfStroke) {
      checkBox.sweepAngle = (int) ((halfStroke - p) * halfStrokeInDegree);
    } else {
      checkBox.sweepAngle = 0f;
    }
    checkBox.fillAlpha = (int) (p * 255f);
    checkBox.invalidate();
  }
}
