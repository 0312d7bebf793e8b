package com.taltetro.cloud.pos;

import static com.taltetro.cloud.pos.posmain.SaleScreen.collect;
import static com.taltetro.cloud.pos.posmain.SaleScreen.keys;
import static com.taltetro.cloud.pos.posmain.SaleScreen.menu;
import static com.taltetro.cloud.pos.posmain.SaleScreen.search;
import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static com.taltetro.cloud.pos.util.CloudFixture.awaitAlert;
import static com.taltetro.cloud.pos.util.CloudFixture.awaitStarted;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.dispaly.KexianActivity;
import com.taltetro.cloud.pos.posmain.PaymentDialog;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.print.NetPrinter;
import com.taltetro.cloud.pos.print.Pty;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.rpos.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;

/** The settings screen, opened from the sale screen's menu after a login against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private PosMainActivity sale;

	@Before
	public void logIn() throws Exception {
		cloud.logInAsManager();
	}

	/**
	 * Ends the Bluetooth printer links' reading threads (print.CommunicateThread): on a device the
	 * socket's close ends their read, while Robolectric's leaves it waiting, and two of them on the
	 * same device's stream wake each other without end, taking the processor from later tests.
	 */
	@After
	public void endPrinterReads() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().equals("com.taltetro.cloud.pos.print.CommunicateThread"))
				t.interrupt();
	}

	/** Taps the sale screen's more-functions key and the menu's "设置", and opens what it starts. */
	private SettingActivity openFromMenu() {
		sale = cloud.open(PosMainActivity.class);
		menu(sale, "设置");
		Intent started = shadowOf(sale).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
		return cloud.open(SettingActivity.class, started);
	}

	@Test
	public void theMenuOpensTheSettingsAndTheTabsSwitchThePages() {
		SettingActivity settings = openFromMenu();
		assertTrue(settings.layoutSettingView.isShown());
		// the layout page's item display: the choice tapped last is saved, the other one unchecked
		settings.findViewById(R.id.rb_item_lable_char).performClick();
		settings.findViewById(R.id.rb_item_lable_pic).performClick();
		assertEquals("pic", PosDatabase.getSysParm("item_lable", ""));
		assertTrue(!((RadioButton) settings.findViewById(R.id.rb_item_lable_char)).isChecked());

		// the LAN page refuses to turn client mode on with a malformed sub-cashier address
		settings.findViewById(R.id.rbLocalService).performClick();
		EditText address = (EditText) settings.findViewById(R.id.et_setting_localService_address_sub);
		address.setText("192.168.1.1000");
		SwitchButton client = (SwitchButton) settings.findViewById(R.id.switchButton_setting_localService_client_sub);
		client.setChecked(true);
		assertEquals("请填入正确IP地址", String.valueOf(address.getError()));
		assertTrue(!client.isChecked());

		settings.findViewById(R.id.rbAbout).performClick();
		assertEquals("关于", ((TextView) settings.findViewById(R.id.tvPosMainTitle)).getText().toString());
		assertTrue(settings.aboutSettingView.isShown());
		assertTrue(!settings.layoutSettingView.isShown());
	}

	/** The display page starts the pole-display test, whose keys reach the display's serial port. */
	@Test
	public void theDisplayPageOpensThePoleDisplayTest() throws Exception {
		SettingActivity settings = openFromMenu();
		settings.findViewById(R.id.rbDisplay).performClick();
		settings.findViewById(R.id.btnKexian).performClick();
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(KexianActivity.class.getName(), started.getComponent().getClassName());
		try (Pty pole = new Pty()) {
			KexianActivity test = cloud.open(KexianActivity.class, started);
			((Spinner) test.findViewById(R.id.spinnerPort)).setSelection(Integer.parseInt(pole.portSetting()) - 1);
			shadowOf(Looper.getMainLooper()).idle();
			test.findViewById(R.id.buttonPrice121).performClick();
			byte[] shown = pole.receivedThrough("\u001Bs1\u001BQA12.1\r".getBytes("US-ASCII"));
			assertTrue(new String(shown, "US-ASCII").endsWith("\u001Bs1\u001BQA12.1\r"));
		}
	}

	/** About: the version check offers the newer version, and its package goes to the installer. */
	@Test
	public void theAboutPageDownloadsTheNewerVersion() throws Exception {
		shadowOf(cloud.app.getPackageManager()).getInternalMutablePackageInfo(cloud.app.getPackageName()).versionName = "0.9";
		ApplicationExt.appName = "1.0"; // what the login's version check found
		ApplicationExt.isDebugMode = true; // online
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "Download/CloudPosResta.apk");
		apk.getParentFile().mkdirs();
		SettingActivity settings = openFromMenu();
		settings.findViewById(R.id.rbAbout).performClick();
		tick();
		settings.findViewById(R.id.relativeLayout_setting_about_Version).performClick();
		AlertDialog offer = awaitAlert(null);
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 立即下载
		Intent install = awaitStarted(settings, Intent.ACTION_VIEW);
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("云POS 1.0 (cloud stand-in package)\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		assertTrue(settings.isFinishing());
	}

	private static String drain(PipedInputStream sink, ByteArrayOutputStream got) throws Exception {
		while (sink.available() > 0)
			got.write(sink.read());
		return got.toString("GB2312");
	}

	/** A bonded Bluetooth printer is picked and saved; the link's test print and a sale's receipt reach it. */
	@Test
	public void aBondedBluetoothPrinterIsPickedSavedAndPrintsTheSale() throws Exception {
		cloud.logInAsManagerWithItems();
		ApplicationExt.isDebugMode = true; // online
		PosDatabase.saveSysParm("kPrinterType", "1"); // the receipt is printed after a sale only with kitchen printing on
		shadowOf(cloud.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("BT-58");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(device)));
		PipedInputStream paper = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		ByteArrayOutputStream got = new ByteArrayOutputStream();

		SettingActivity settings = openFromMenu();
		settings.findViewById(R.id.rbbillFormat3).performClick();
		((SwitchButton) settings.findViewById(R.id.switchButton_isPrint)).setChecked(true);
		((SwitchButton) settings.findViewById(R.id.switchButton_isPrintKBill)).setChecked(true);
		((Spinner) settings.findViewById(R.id.spinner_setting_bill_format_printmode_printType)).setSelection(12);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", PosDatabase.getSysParm("UsePrinter", ""));
		assertTrue(!settings.findViewById(R.id.tvPrinterPrintTest3).isShown());
		settings.findViewById(R.id.btnBluetoothLink).performClick();
		AlertDialog bonded = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(bonded).clickOnItem(0);
		bonded.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> drain(paper, got).contains("红烧肉"));
		assertEquals("00:11:22:33:44:55 BT-58", PosDatabase.getSysParm("BluePrinterAddress", "") + " "
				+ PosDatabase.getSysParm("BluePrinterName", ""));

		// back on the sale screen, a cash sale's receipt prints to it; the printer takes the paper in
		// as it comes (the link holds 1 KB) till the sale ends, as the settings opened next must not
		// meet its printing: their save's transaction and the print's SysParm reads deadlock
		got.reset();
		search(sale, "pj");
		PaymentDialog pay = collect(sale);
		keys(pay, "");
		await(() -> drain(paper, got).contains("啤酒") && !pay.isShowing());

		// the settings open again on the Bluetooth printer
		SettingActivity again = cloud.open(SettingActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, ((Spinner) again.findViewById(R.id.spinner_setting_bill_format_printmode_printType)).getSelectedItemPosition());
		assertEquals("2", PosDatabase.getSysParm("UsePrinter", ""));
		assertEquals("00:11:22:33:44:55", ((EditText) again.findViewById(R.id.etPrinterCodeAddress3)).getText().toString());
	}

	/** Network printer, 58 mm paper: the SysParms PrintManager2 reads, and the test print reaches the printer. */
	@Test
	public void aNetworkPrinterOnSmallPaperIsSavedAndTheTestPrintReachesIt() throws Exception {
		NetPrinter printer = cloud.netPrinter();
		SettingActivity settings = openFromMenu();
		settings.findViewById(R.id.rbbillFormat3).performClick();
		((SwitchButton) settings.findViewById(R.id.switchButton_isPrint)).setChecked(true);
		((Spinner) settings.findViewById(R.id.spinner_setting_bill_format_printmode_printType)).setSelection(3);
		((Spinner) settings.findViewById(R.id.spinner_setting_bill_format_printmode_paperwidth)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) settings.findViewById(R.id.etPrinterCodeAddress3)).setText("127.0.0.1");
		((EditText) settings.findViewById(R.id.etPrinterCodePort3)).setText(printer.port());
		assertEquals("1", PosDatabase.getSysParm("UsePrinter", ""));
		assertEquals("127.0.0.1", PosDatabase.getSysParm("PrinterIp", ""));
		assertEquals(printer.port(), PosDatabase.getSysParm("PrinterPort", ""));
		assertEquals("32", PosDatabase.getSysParm("CharsWith", ""));
		assertEquals("32", PosDatabase.getSysParm("xp_prt_len", ""));

		tick();
		settings.findViewById(R.id.tvPrinterPrintTest3).performClick();
		String text = printer.text(1);
		assertTrue(text, text.contains("红烧肉"));
		assertTrue(text, text.contains("\n--------------------------------\n"));
		assertTrue(text, !text.contains("---------------------------------"));
	}
}
