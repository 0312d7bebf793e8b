/*
 * Drives a card sale from PosMainActivity.loadCloudData to a bound card service and collects each
 * outcome through the activity's PayCallback. The shadow lets implicit service binding through
 * when the app targets an API below 21. The installed package and the registered intent give
 * bindService a component and a binder, and the system property stub.pax.card decides whether a
 * card is read. A first sale without that property ends in an error with respCode "FF". With it
 * set, the same sale is approved with the card number as reference, and the request in the device
 * output file carries the amount in cents.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;

import com.taltetro.cloud.pos.pax.TransType;
import com.taltetro.cloud.pos.util.CloudFixture;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import stubs.DeviceOut;

/** A PAX bank-card sale through loadCloudData and BankCardPayTask, answered by the bound card service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BankCardPayTest.ImplicitBindUnder21.class)
public class BankCardPayTest {
	/** As the platform does, an app targeting API 19 may bind a service by action alone (Robolectric always refuses). */
	@Implements(className = "android.app.ContextImpl")
	public static class ImplicitBindUnder21 extends ShadowContextImpl {
		@Implementation
		@Override
		protected void validateServiceIntent(Intent service) {
			// Below API 21 the check is skipped, so an intent carrying only an action can bind; at
			// 21 and above the normal validation runs.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}

	@Rule
	public final CloudFixture cloud = new CloudFixture();
	/**
	 * Collects one line per callback; sell clears it before each sale and expects exactly one
	 * entry after.
	 */
	private final List<String> results = new ArrayList<String>();

	@After
	public void stop() {
		// Cleared after each test so the card number set by the test does not carry into later
		// tests.
		System.clearProperty("stub.pax.card");
	}

	private String sell(PosMainActivity sale, String cents) throws Exception {
		results.clear();
		sale.loadCloudData(cents, TransType.TRANS_SALE);
		// Waits up to 5000 ms for a callback; the size check then catches a sale that reported
		// more than once.
		await(5000, () -> !results.isEmpty());
		assertEquals(1, results.size());
		return results.get(0);
	}

	@Test
	public void saleIsApprovedOnlyWhenACardIsPresented() throws Exception {
		cloud.logInAsManagerWithItems();
		PosMainActivity sale = cloud.open(PosMainActivity.class);
		PackageInfo cup = new PackageInfo();
		cup.packageName = "com.pax.cup";
		shadowOf(cloud.app.getPackageManager()).installPackage(cup);
		shadowOf(cloud.app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.pax.bankcardpay.service.BANKCARDPAY_SERVICE"),
				new ComponentName("com.pax.cup", "BankCardPayService"), new Binder());
		sale.dialogListener = new PayCallback() {
			public void onPayResult(double amount, String prepayId, String referNo) {
				results.add("ok " + amount + " " + referNo);
			}
			public void onPayError(String errorMsg) {
				results.add("error " + errorMsg);
			}
		};
		// Removes the old output file so that the contains check below sees only requests written
		// by this test's sales.
		Files.deleteIfExists(DeviceOut.file("pax-bankcard").toPath());

		assertEquals("error 未读到银行卡", sell(sale, "1250"));
		assertEquals("FF", sale.billMap.get("respCode"));
		System.setProperty("stub.pax.card", "000123456789");
		// The request of 1250 cents is reported as the amount 12.5, and the card number comes back
		// as the reference number.
		assertEquals("ok 12.5 000123456789", sell(sale, "1250"));
		assertTrue(new String(Files.readAllBytes(DeviceOut.file("pax-bankcard").toPath()), "UTF-8")
				.contains("sale {\"appId\":\"com.taltetro.cloud.rpos\",\"transAmount\":\"1250\"}"));
	}
}
