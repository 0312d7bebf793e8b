/*
 * Sends shakehands and login requests to CloudFixture's loopback server and checks the what and
 * obj pairs its handler records. A refusal or an error status arrives as 1001 with the text, and a
 * connection that cannot be made arrives as 1002.
 */
package com.taltetro.cloud.pos.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where requestApi sends, and how a refusal and an unreachable server reach the handler. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();

	@Test
	public void requestApiSendsToThePlatformUrlSetting() throws Exception {
		assertNotNull(cloud.shakehands("demo", "1001"));
		assertEquals(cloud.server.getBaseUrl(), cloud.app.serverUrl);
	}

	@Test
	public void refusalsReachTheHandlerAs1001WithTheServersMessage() throws Exception {
		// Tenant "nosuch" is refused at shakehands; password 654321 is refused at login. The
		// messages are stored in the order sent, which is why index 0 and 1 match the two calls.
		assertNull(cloud.shakehands("nosuch", "1001"));
		assertNull(cloud.login("demo", "1001", "654321"));
		// Both messages are posted to the main looper, so awaitResult must run it before the list
		// can be read.
		cloud.awaitResult();
		assertArrayEquals(new Object[]{1001, "租户不存在"}, cloud.messages.get(0));
		assertArrayEquals(new Object[]{1001, "密码错误"}, cloud.messages.get(1));
	}

	/** An error status from the server reaches the handler once, as 1001 with the status. */
	@Test
	public void anErrorStatusReachesTheHandlerOnceAs1001() throws Exception {
		// Appending nosuch/ makes the server answer with status 404. A message count of 1 shows
		// that the status is reported alone, with no second message for the same failure.
		cloud.setPlatformUrl(cloud.server.getBaseUrl() + "nosuch/");
		assertNull(cloud.shakehands("demo", "1001"));
		cloud.awaitResult();
		assertEquals(1, cloud.messages.size());
		assertArrayEquals(new Object[]{1001, "404  Not Found"}, cloud.messages.get(0));
	}

	@Test
	public void unreachableServerReachesTheHandlerAs1002() throws Exception {
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening, so
		// the request fails to connect.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		cloud.setPlatformUrl("http://127.0.0.1:" + closedPort + "/");
		assertNull(cloud.shakehands("demo", "1001"));
		assertEquals(1002, cloud.awaitResult()[0]);
	}
}
