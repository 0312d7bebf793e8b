/*
 * Checks the two member-card paths against card images that the tests write into a temporary
 * folder. The stub.device.dir property points the device code at that folder. Messages from the
 * reader's handler and broadcasts from the swipe service are turned into strings and added to got.
 * next() then waits for each one in turn.
 */
package com.taltetro.cloud.mifare;

import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.taltetro.cloud.pos.model.PosDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The KoolPos member-card paths: the contactless reader and the stripe-swipe service. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardReadersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	/**
	 * Filled on the main looper by the handler or receiver and drained by next(). JUnit creates a
	 * new instance for each test, so nothing is carried over between tests.
	 */
	private final List<Object> got = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		System.setProperty("stub.device.dir", tmp.getRoot().getPath());
		app = RuntimeEnvironment.getApplication();
		// Setting isKoolpos to "1" selects the paths these tests check.
		PosDatabase.saveSysParm("isKoolpos", "1");
	}

	@After
	public void tearDown() {
		System.clearProperty("stub.device.dir");
	}

	/** Runs the main looper until something arrives (5 s at most). */
	private Object next() throws Exception {
		await(5000, () -> !got.isEmpty());
		// Entries are removed in arrival order, so each assertion sees exactly one event.
		return got.remove(0);
	}

	@Test
	public void contactlessCardReachesHandlerAndIsReadThenRecycled() throws Exception {
		// 1024 bytes is 16 sectors of 4 blocks of 16 bytes each.
		byte[] card = new byte[1024];
		card[0] = 0x11;
		// Byte 3 is what the handler prints last, so 0x44 shows up as 68 in the expected string.
		card[3] = 0x44;
		byte[] code = "M0001".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(code, 0, card, 8 * 16, code.length); // sector 2 block 0
		Arrays.fill(card, 11 * 16, 11 * 16 + 6, (byte) 0xFF); // sector 2 key A, the default
		Files.write(new File(tmp.getRoot(), "koolcloud-contactless-card").toPath(), card);

		KoolCardReader reader = new KoolCardReader(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Builds the string what:nEventID:nEventDataLength:byte 3 of the event data, so
				// one assertion checks all four fields.
				got.add(msg.what + ":" + msg.getData().getInt("nEventID") + ":"
						+ msg.getData().getInt("nEventDataLength") + ":" + msg.getData().getByteArray("arryEventData")[3]);
			}
		});
		reader.search();
		assertEquals("132:0:4:68", next());
		assertTrue(reader.verifyCard());
		assertEquals("M0001", reader.readMifare());

		new RecycleCardListener(reader).onClick(null, 0);
		// After the recycle click the code block reads back as an empty string.
		assertEquals("", reader.readMifare());
		// a number longer than the block is refused, not written
		new WriteDataListener(reader, "12345678901234567").onClick(null, 0);
		assertEquals("写数据失败！", ShadowToast.getTextOfLatestToast());
		reader.close();
	}

	@Test
	public void swipeServiceBroadcastsTrackTwo() throws Exception {
		Files.write(new File(tmp.getRoot(), "koolcloud-msr-card").toPath(),
				"\n6200001234=49121\n".getBytes(StandardCharsets.US_ASCII));
		SwipeMemberCardService service = Robolectric.buildService(SwipeMemberCardService.class).create().get();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// This receiver is registered for SWIPE_CARD only, so the card info is read with
				// getCardInfo.
				got.add(intent.getAction() + ":" + (intent.getAction().endsWith("SWIPE_CARD")
						? SwipeMemberCardService.getCardInfo(intent) : intent.getStringExtra("string")));
			}
		}, new IntentFilter("pos.hardware.SWIPE_CARD"));
		service.onStartCommand(new Intent("pos.hardware.OPEN_SWIPE_CARD"), 0, 1);
		assertEquals("pos.hardware.SWIPE_CARD:6200001234=49121", next());
		service.onStartCommand(new Intent("pos.hardware.CLOSE_SWIPE_CARD"), 0, 2);
		// The close command clears the swiping flag.
		assertTrue(!service.swiping);
	}
}
