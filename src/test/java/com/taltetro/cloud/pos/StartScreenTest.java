/*
 * Starts the app the ways a device would and checks where each path leads. The launcher intent
 * opens MainActivity on its welcome page, starts the login help, and after two seconds of clock
 * turns to the login page. save renders both pages to PNG files. A hardware-keyboard broadcast
 * starts that keyboard's guide. BOOT_COMPLETED sent to the application starts MainActivity in a
 * new task.
 */
package com.taltetro.cloud.pos;

import static com.taltetro.cloud.pos.util.CloudFixture.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.taltetro.cloud.pos.util.CloudFixture;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the cloud stand-in, then the app through its launcher intent; the
 * welcome page turns to the login page. Saves both screens as target/start-welcome.png and
 * target/start-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class StartScreenTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();

	/**
	 * Draws the decor view into an ARGB_8888 bitmap of its laid-out size and writes it as PNG,
	 * whose compression ignores the quality argument. Native graphics mode gives real pixels.
	 */
	static void save(MainActivity activity, String file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void launcherOpensWelcomeThenLogin() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Resolves the launcher activity from the manifest, as a home screen would.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		MainActivity activity = cloud.open(MainActivity.class, launch);
		// Item 0 is the welcome page.
		assertEquals(0, activity.viewPager.getCurrentItem());
		save(activity, "target/start-welcome.png");

		// the login help opens until its "do not show next time" box is ticked
		Intent guide = started(activity, UserGuidingActivity.class);
		UserGuidingActivity help = cloud.open(UserGuidingActivity.class, guide);
		assertEquals("file:///android_asset/help/help_login.html",
				shadowOf((android.webkit.WebView) help.findViewById(com.taltetro.cloud.rpos.R.id.uga_webView)).getLastLoadedUrl());

		// Advances the paused clock by two seconds so the timed turn to the login page runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertTrue(activity.findViewById(com.taltetro.cloud.rpos.R.id.btnLogin).isShown());
		save(activity, "target/start-login.png");
	}

	@Test
	public void hardwareKeyboardBringsItsGuide() {
		MainActivity activity = cloud.open(MainActivity.class);
		// Empties the started-activity queue, so the check below sees only what the broadcast
		// started.
		while (shadowOf(activity).getNextStartedActivity() != null)
			;
		activity.sendBroadcast(new Intent("com.taltetro.cloud.pos.HARDWARE_KEYBOARD_PLUG_IN"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(started(activity, CloseHardWareKeyboardUserGuidActivity.class));
	}

	@Test
	public void bootCompletedOpensTheLauncher() {
		Context app = RuntimeEnvironment.getApplication();
		// Sent to the application context rather than an activity, so the started intent is read
		// from the application.
		app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// The launch must carry FLAG_ACTIVITY_NEW_TASK because it is started from outside any
		// activity.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
