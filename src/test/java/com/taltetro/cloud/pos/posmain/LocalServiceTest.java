package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.ListItemHolder;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.server.ConnectServerHandler;
import com.taltetro.cloud.pos.server.ServerService;
import com.taltetro.cloud.pos.util.CloudFixture;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A slave terminal's sale screen joins the master's LAN server (ServerService) on loopback. Both
 * run in this process on one database, so only what passes through the server is checked: a bill
 * the master holds in memory for the slave, and a bill the slave sends, which only the master
 * stores.
 */
@RunWith(HttpCoreTestRunner.class)
public class LocalServiceTest {
	private ActivityController<PosMainActivity> slave;

	@After
	public void stop() throws Exception {
		if (slave != null)
			slave.destroy();
		if (ServerService.server != null)
			ServerService.server.stopServer();
		CloudFixture.awaitSyncEnded();
	}

	private static BillInfo bill(String billNo) {
		BillInfo bill = new BillInfo();
		bill.billNo = billNo;
		bill.dataFlag = 1;
		bill.tableNum = "A1";
		bill.memberInfo.memberCode = "M" + billNo;
		bill.memberInfo.memberName = "张三";
		bill.saleFlowList = new ArrayList<SaleFlow>();
		SaleFlow flow = new SaleFlow();
		flow.billNo = billNo;
		flow.dataFlag = 1;
		flow.rowNo = 1;
		flow.itemCode = "1001";
		flow.qty = 2;
		flow.isDiscounted = "N";
		bill.saleFlowList.add(flow);
		return bill;
	}

	/** The bill is stored with the member it was sent with. */
	private static boolean stored(String billNo) {
		List<?> bills = PosDatabase.queryUnsettledBills();
		for (Object bill : bills)
			if (((BillInfo) bill).billNo.equals(billNo))
				return ("M" + billNo).equals(PosDatabase.queryBill(billNo).memberInfo.memberCode);
		return false;
	}

	@Test
	public void slaveReceivesTheBillsTheMasterQueuesAndSendsItsOwn() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String[][] parms = {{"TenantCode", "demo"}, {"BranchCode", "001"}, {"ClientCode", "02"}, {"AsClient", "1"},
				{"localServiceIp", "127.0.0.1"}, {"localServicePortSub", "" + port}, {"localServicePortMajor", "" + port}};
		for (String[] parm : parms)
			PosDatabase.saveSysParm(parm[0], parm[1]);
		// a category, so that the sale screen does not download its items first
		ListItemHolder category = new ListItemHolder();
		category.id = 1;
		category.name = "热菜";
		PosDatabase.insertCategory(category);
		Robolectric.buildService(ServerService.class).create().startCommand(0, 1);

		// another terminal's bill, queued by the master for this one
		PosMainActivity.serverBills.put("02", bill("Q001"));
		PosMainActivity.serverMessages.put("AddOrDelete", "Add");
		slave = Robolectric.buildActivity(PosMainActivity.class).setup();
		await(20000, () -> stored("Q001"));
		assertTrue(ConnectServerHandler.connectedClients.containsKey("02"));

		slave.get().localClient.sendOrder(bill("S001"), EditMode.ADD);
		await(20000, () -> stored("S001"));

		// a bill without its sale way is not saved, and the master says so
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/cy/Order/Update").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write("{\"Data\":{\"BillNo\":\"S002\"}}".getBytes(StandardCharsets.UTF_8));
		assertEquals(HttpURLConnection.HTTP_BAD_REQUEST, post.getResponseCode());
	}
}
