/*
 * Reverses the check animation frame by frame: progress falls from its earlier value to zero, the
 * fill fades from opaque to clear, and the sweep grows back before each redraw.
 */
package com.taltetro.cloud.pos.customview;

import android.animation.ValueAnimator;

final class AnimCheckBoxUncheckedAnimator implements ValueAnimator.AnimatorUpdateListener {
  final AnimCheckBox checkBox;
  private final float previousProgress;
  private final float halfStroke;
  private final float halfStrokeInDegree;

  AnimCheckBoxUncheckedAnimator(AnimCheckBox checkBox,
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
    final float np = 1 - p;
    checkBox.progress = previousProgress * np;
    // The sweep stays at zero until p reaches halfStroke, then grows; halfStroke 0.5 and
    // halfStrokeInDegree 360 give 90 at p 0.75 and 180 at p 1.
    if (p >= halfStroke) {
      checkBox.sweepAngle = (int) ((p - halfStroke) * halfStrokeInDegree);
    } else {
      checkBox.sweepAngle = 0f;
    }
    checkBox.fillAlpha = (int) (np * 255f);
    checkBox.invalidate();
  }
}
