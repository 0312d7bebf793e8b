package com.taltetro.cloud.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cloud.standin.CloudServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
	private CloudServer server;

	@Before
	public void startCloud() throws Exception {
		server = CloudServer.start(0);
		RuntimeEnvironment.getApplication().getSharedPreferences(ApplicationExt.SETTINGS_PREFS, Context.MODE_PRIVATE)
				.edit().putString("PlatformUrl", server.getBaseUrl()).commit();
	}

	@After
	public void stopCloud() {
		server.stop();
	}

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
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(0, activity.viewPager.getCurrentItem());
		save(activity, "target/start-welcome.png");

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertTrue(activity.findViewById(com.taltetro.cloud.rpos.R.id.btnLogin).isShown());
		save(activity, "target/start-login.png");
	}

	@Test
	public void hardwareKeyboardBringsItsGuide() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.sendBroadcast(new Intent("com.taltetro.cloud.pos.HARDWARE_KEYBOARD_PLUG_IN"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		do {
			started = shadowOf(activity).getNextStartedActivity();
		} while (started != null && !started.getComponent().getClassName().endsWith("KeyboardUserGuidActivity"));
		assertEquals(CloseHardWareKeyboardUserGuidActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void bootCompletedOpensTheLauncher() {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
