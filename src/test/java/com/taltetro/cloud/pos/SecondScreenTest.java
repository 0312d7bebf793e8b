/*
 * Drives the customer's second screen end to end. The test adds a display, turns the double-screen
 * options on in SettingActivity, and picks two photos and a voice file through its choosers. It
 * then starts PosMainActivity and follows one SecondPresentation through four stages: the carousel
 * with an empty cart, the sale rows and totals, the member line, and its closing with the sale
 * screen. A last sale screen started with the switch off must show none. DeviceSleep stands in for
 * SystemClock.sleep across the whole class, so background waits take real time.
 */
package com.taltetro.cloud.pos;

import static com.taltetro.cloud.pos.posmain.SaleScreen.collect;
import static com.taltetro.cloud.pos.posmain.SaleScreen.search;
import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.cloud.pos.posmain.PaymentDialog;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.posmain.PosMainMemberDialog;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.rpos.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.util.DataSource;

/** The customer's second screen on an added display: set up on the settings screen, fed by the sale screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SecondScreenTest.DeviceSleep.class)
public class SecondScreenTest {
	/** SystemClock.sleep off the main thread waits as on a device; Robolectric's only moves its clock, so PageCycleThread would spin. */
	@Implements(SystemClock.class)
	public static class DeviceSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			// On the main thread only the paused clock is advanced, since blocking it would stall
			// the looper the test itself drives.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ShadowPausedSystemClock.sleep(millis);
				return;
			}
			try {
				// Other threads really block, so a loop that sleeps between carousel pages gives
				// up the processor instead of spinning.
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// Restores the interrupt flag, so the sleeping thread's caller can see it and
				// stop; the sleep then simply ends early.
				Thread.currentThread().interrupt();
			}
		}
	}

	@Rule
	public final CloudFixture cloud = new CloudFixture();

	@Before
	public void logInAndDownload() throws Exception {
		// The searched items at the second stage come from the item catalogue downloaded here.
		cloud.logInAsManagerWithItems();
	}

	/** Picks a file in one of the settings' file choosers, as the document picker returns it. */
	private static void choose(SettingActivity settings, int chooser, File file) {
		// The click starts the document picker; receiveResult hands its intent back with a file
		// URI, as if a file had been picked.
		settings.findViewById(chooser).performClick();
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
	}

	/**
	 * Counts over every dialog shown so far in the test, closed ones included, which is why the
	 * last check still expects 1.
	 */
	private static int presentations() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof SecondPresentation)
				count++;
		return count;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void theSecondDisplayShowsTheCarouselThenTheCartAndTheMemberAndNothingWhenSwitchedOff() throws Exception {
		// The qualifier string sizes the added display; its id is matched against the
		// presentation's display further down.
		int displayId = ShadowDisplayManager.addDisplay("w1280dp-h800dp");
		String dir = System.getProperty("java.io.tmpdir");
		File photo1 = new File(dir, "banner1.png"), photo2 = new File(dir, "banner2.png"), voice = new File(dir, "welcome.mp3");
		// A real PNG from the app's drawables, so the carousel has an image it can decode; the
		// copy after it gives a second page.
		Files.copy(new File("src/main/res/drawable/selecteddot.png").toPath(), photo1.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(photo1.toPath(), photo2.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Sixteen zero bytes are enough, because the media info added next (60000 ms long, no
		// preparation delay) is what the shadow player plays.
		Files.write(voice.toPath(), new byte[16]);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

		// Settings open before any sale screen, so the switches and picks are already in place
		// when the sale screen builds its presentation.
		SettingActivity settings = cloud.open(SettingActivity.class);
		((SwitchButton) settings.findViewById(R.id.switchButton_isOpenDoubleScreen)).setChecked(true);
		((SwitchButton) settings.findViewById(R.id.switchButton_isShowSaleInfo)).setChecked(true);
		// Picture mode is chosen first, and the two photos and the voice are picked only after it.
		settings.findViewById(R.id.rb_setting_double_screen_choicePicture).performClick();
		choose(settings, R.id.tv_setting_picture_choice, photo1);
		choose(settings, R.id.tv_setting_picture_choice, photo2);
		choose(settings, R.id.tv_setting_voice_choice, voice);

		// with an empty cart: the two photos with their dots, turning, and the voice track
		ActivityController<PosMainActivity> controller = cloud.start(PosMainActivity.class, null);
		PosMainActivity sale = controller.get();
		assertEquals(1, presentations());
		// The latest shown dialog is the presentation the sale screen just opened.
		SecondPresentation screen = (SecondPresentation) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
		assertEquals(displayId, screen.getDisplay().getDisplayId());
		assertTrue(screen.findViewById(R.id.ll_secondpresentation_right_photo).isShown());
		assertEquals(2, screen.photoPager.getAdapter().getCount());
		assertEquals(2, screen.dotLayout.getChildCount());
		// Waits for the carousel to turn on its own from page 0 to page 1, in real time because of
		// DeviceSleep.
		await(() -> screen.photoPager.getCurrentItem() == 1);
		// The dot at the current page's index is drawn from selecteddot.
		assertEquals(R.drawable.selecteddot, shadowOf(((ImageView) screen.dotLayout.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// The player may not exist yet, so null is checked before isPlaying.
		assertTrue(await(() -> screen.voicePlayer != null && screen.voicePlayer.isPlaying()));
		assertEquals("欢迎光临！", text(screen, R.id.tv_secondpresentation_advertise));

		// two items sold: two rows and their total in place of the carousel
		search(sale, "gbjd", "yxrs");
		tick();
		ListView rows = (ListView) screen.findViewById(R.id.listView_secondpresentation_saleflow);
		assertEquals(2, rows.getAdapter().getCount());
		// Builds row 1, the second item sold, to read its dish name.
		TextView row = (TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.textView_second_presentation_dishs);
		assertEquals("鱼香肉丝", row.getText().toString());
		assertEquals("合计份数：2", text(screen, R.id.textView_secondpresentation_totalCount));
		assertEquals("合计金额：¥60.00", text(screen, R.id.textView_secondpresentation_totalMoney));
		// With rows in the cart the photo area is hidden.
		assertFalse(screen.findViewById(R.id.ll_secondpresentation_right_photo).isShown());

		// a member added at the settlement shows in the member line
		PaymentDialog pay = collect(sale);
		pay.findViewById(R.id.btn_member).performClick();
		// The member button opens the member dialog as the newest dialog.
		PosMainMemberDialog members = (PosMainMemberDialog) ShadowDialog.getLatestDialog();
		((EditText) members.findViewById(R.id.etMSearch)).setText("800001");
		tick();
		members.findViewById(R.id.btnMemberSearch).performClick();
		// The lookup of member 800001 finishes off the main thread, so the name is awaited.
		await(() -> "张三".equals(text(members, R.id.tvMemberName)));
		tick();
		members.findViewById(R.id.btnMemberButtom).performClick();
		// Code, name and score are joined with spaces to check all three at once.
		assertEquals("M0001 张三 500", text(screen, R.id.textView_second_presentation_memberCode) + " "
				+ text(screen, R.id.textView_second_presentation_memberName) + " "
				+ text(screen, R.id.textView_second_presentation_memberScore));

		// the sale screen goes, and the second screen with it
		controller.pause().stop().destroy();
		// Destroying the sale screen must close the presentation it owns.
		assertFalse(screen.isShowing());

		// switched off: a new sale screen shows nothing on the second display
		((SwitchButton) settings.findViewById(R.id.switchButton_isOpenDoubleScreen)).setChecked(false);
		// The switch saves as it changes, so this new sale screen starts with the second screen
		// off.
		cloud.start(PosMainActivity.class, null).pause().stop().destroy();
		assertEquals(1, presentations());
	}
}
