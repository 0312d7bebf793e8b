/*
 * Logs in with fixed credentials before each test, then drives BindingRequester's member calls.
 * Each answer is read from cloud.awaitResult() as an array holding a result code and then a
 * message. One test looks up a seeded card number and an unknown one. The other registers a
 * member, finds it by phone number and resubmits it under another code.
 */
package com.taltetro.cloud.pos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taltetro.cloud.pos.model.OrderItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Member lookup and registration through BindingRequester and MemberUploadThread. */
@RunWith(RobolectricTestRunner.class)
public class MemberRequestTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private BindingRequester requester;

	@Before
	public void logIn() throws Exception {
		assertNotNull(cloud.login("demo", "1001", "123456"));
		cloud.messages.clear();
		requester = new BindingRequester(cloud.app, cloud.handler);
	}

	/**
	 * Clears the fixture's messages before each request so that the answer awaited belongs to this
	 * lookup. The code may be a card number or, as the second test shows, a phone number. The
	 * member found is written into the OrderItem passed in.
	 */
	private Object[] get(String code, OrderItem member) throws Exception {
		cloud.messages.clear();
		requester.MemberGet(code, "api/clientmember/memberget", member);
		return cloud.awaitResult();
	}

	@Test
	public void cardNumberLoadsTheSeededMember() throws Exception {
		OrderItem member = new OrderItem();
		// OrderItem fields carry the member's data here: the name in itemName, a balance as text
		// in extraText (parsed back to 200.0), and sortNo, taxCode, giftFlag and discount.id as
		// further values of the seeded member.
		assertEquals(1410211739, get("800001", member)[0]);
		assertEquals("张三", member.itemName);
		assertEquals(200.0, Double.parseDouble(member.extraText), 0.001);
		assertEquals(500, member.sortNo);
		assertEquals("0", member.taxCode);
		assertTrue(member.giftFlag);
		assertEquals(91001, member.discount.id);

		Object[] unknown = get("999999", new OrderItem());
		assertEquals(1001, unknown[0]);
		assertEquals("会员不存在", unknown[1]);
	}

	@Test
	public void registeredMemberCanBeLookedUp() throws Exception {
		OrderItem member = new OrderItem();
		member.itemCode = "M0100";
		member.itemName = "王五";
		member.discount.id = 91001;
		member.barcode = "13900000100";
		requester.MemberUpdate("api/clientmember/memberupdate", member);
		Object[] saved = cloud.awaitResult();
		assertEquals(1000, saved[0]);
		assertEquals("会员资料已保存", saved[1]);

		OrderItem found = new OrderItem();
		assertEquals(1410211739, get("13900000100", found)[0]);
		assertEquals("王五", found.itemName);
		assertEquals("M0100", found.itemCode);
		assertEquals("0", found.taxCode);

		// Sends the same OrderItem again under code M0001, which the test expects to be refused
		// with code 1001. Messages are cleared first, as in get.
		member.itemCode = "M0001";
		cloud.messages.clear();
		requester.MemberUpdate("api/clientmember/memberupdate", member);
		Object[] taken = cloud.awaitResult();
		assertEquals(1001, taken[0]);
	}
}
