/*
 * Shows a message dialog with the countdown flag set and a listener that counts clicks, then
 * advances the main looper's clock to watch the positive button's label count down until the
 * button clicks itself.
 */
package com.taltetro.cloud.pos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A countdown button shows label【n】 each second from ToastUtil.countdownSeconds, clicks itself at 0 and resets to 5. */
@RunWith(RobolectricTestRunner.class)
public class ButtonCountdownTaskTest {

	@Test
	public void countsDownEachSecondThenClicksAndResets() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] clicks = {0};
		AlertDialog dialog = ToastUtil.showMessageDialog(activity, "退货完成", 1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				clicks[0]++;
			}
		}, true);
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Idling runs the work already posted to the main looper, so the label shows the starting
		// count 5 before any clock time passes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("确定【5】", ok.getText().toString());
		// Each second of looper time takes one off the label, and the listener has not fired yet.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("确定【4】", ok.getText().toString());
		assertEquals(0, clicks[0]);

		// Four more seconds bring the count to 0. The button then clicks itself once, which fires
		// the listener and closes the dialog, and the shared countdownSeconds reads 5 again for
		// the next dialog.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(1, clicks[0]);
		assertFalse(dialog.isShowing());
		assertEquals(5, ToastUtil.countdownSeconds);
	}
}
