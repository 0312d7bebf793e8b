package com.taltetro.cloud.pos.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.OrderItem;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.posmain.InputType;
import com.taltetro.cloud.pos.util.CustomerDisplay2;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PrintManager2 as the sale, kitchen and device paths call it, on a bill read from the database. */
@RunWith(RobolectricTestRunner.class)
public class PrintManager2Test {
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static final byte[] CUT = { 0x1B, 0x69 };
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ApplicationExt app;
	private final List<NetPrinter> printers = new ArrayList<NetPrinter>();

	@Before
	public void setUp() throws Exception {
		app = (ApplicationExt) RuntimeEnvironment.getApplication();
		app.lastSyncTime = 7;
		app.lastUpdateTime = 3;
		PosDatabase.saveSysParm("BranchName", "总店");
	}

	@After
	public void tearDown() throws IOException {
		for (NetPrinter p : printers)
			p.close();
		System.clearProperty("stub.device.dir");
	}

	private NetPrinter printer() throws IOException {
		NetPrinter printer = new NetPrinter();
		printers.add(printer);
		return printer;
	}

	private static void set(String... keyValues) throws Exception {
		for (int i = 0; i < keyValues.length; i += 2)
			PosDatabase.saveSysParm(keyValues[i], keyValues[i + 1]);
	}

	private static SaleFlow line(String billNo, int row, String name, double qty, double price, String printNo) {
		SaleFlow f = new SaleFlow();
		f.billNo = billNo;
		f.dataFlag = 1;
		f.rowNo = row;
		f.itemId = row;
		f.itemCode = "I" + row;
		f.itemName = name;
		f.qty = qty;
		f.price = price;
		f.originalPrice = price;
		f.amount = qty * price;
		f.packageType = "0";
		f.printNo = printNo;
		return f;
	}

	/** A settled bill of two lines paid 30 in cash with 3 change, saved and read back. */
	private static BillInfo savedBill(String billNo) {
		BillInfo bill = new BillInfo();
		bill.billNo = billNo;
		bill.dataFlag = 1;
		bill.saleMoney = 27;
		bill.saleFlowList = new ArrayList<SaleFlow>();
		bill.saleFlowList.add(line(billNo, 1, "宫保鸡丁", 2, 12, "1"));
		bill.saleFlowList.add(line(billNo, 2, "酸梅汤", 1, 3, "2"));
		PosDatabase.saveBill(bill);
		NotNetPayFlow pay = new NotNetPayFlow();
		pay.billNo = billNo;
		pay.paymentCode = "CAS";
		pay.paymentName = "现金";
		pay.payAmount = 27;
		pay.changeAmount = 3;
		PosDatabase.insertPayFlow(pay);
		BillInfo read = PosDatabase.queryBillDetail(billNo);
		// the print threads stamp the time and operator before printing
		read.operDate = "2024-05-01 12:30";
		read.operatorCode = "1001";
		return read;
	}

	private boolean printBill(BillInfo bill, StringBuilder err) {
		return new PrintManager2().printBill(app, null, bill.saleMoney, false, false, bill, bill.saleFlowList,
				bill.payFlowList, err, false);
	}

	private static boolean has(String text, String regex) {
		return Pattern.compile(regex).matcher(text).find();
	}

	@Test
	public void billPrintsOnTheNetworkPrinterInGb2312WithCutAndDrawer() throws Exception {
		NetPrinter printer = printer();
		set("UsePrinter", "1", "PrinterIp", "127.0.0.1", "PrinterPort", printer.port());
		BillInfo bill = savedBill("B20240001");
		StringBuilder err = new StringBuilder();
		assertTrue(err.toString(), printBill(bill, err));

		byte[] sent = printer.bytes(1);
		String text = new String(sent, GB2312);
		assertTrue(text, has(text, "总店\n"));
		assertTrue(text, has(text, "宫保鸡丁 +2 +24\\.00\n"));
		assertTrue(text, has(text, "酸梅汤 +1 +3\\.00\n"));
		assertTrue(text, has(text, "合计 +3 +27\\.00\n"));
		assertTrue(text, has(text, "实收 +现金 +30\\.00\n"));
		assertTrue(text, has(text, "找零 +3\\.00\n"));
		String raw = new String(sent, "ISO-8859-1");
		assertTrue(raw.startsWith("\u001B@\u001Bp\u0000\u0080\u0080")); // init ESC @, drawer ESC p 0 128 128
		assertTrue(raw.endsWith("\u001Bi")); // cut ESC i
	}

	@Test
	public void kitchenTicketsGoToThePrinterOfEachLine() throws Exception {
		NetPrinter k1 = printer(), k2 = printer();
		set("kPrinterType", "1", "morePrint", "Y", "KPrinterIp1", "127.0.0.1", "KPrinterPort1", k1.port(),
				"KPrinterIp2", "127.0.0.1", "KPrinterPort2", k2.port());
		BillInfo bill = savedBill("B20240002");
		StringBuilder err = new StringBuilder();
		assertTrue(new PrintManager2().printKitchenOrders(app, bill.saleMoney, false, bill, bill.saleFlowList,
				bill.payFlowList, 0, err));

		String t1 = k1.text(1), t2 = k2.text(1);
		assertTrue(t1, t1.contains("厨打单 打印机1") && t1.contains("宫保鸡丁") && !t1.contains("酸梅汤"));
		assertTrue(t2, t2.contains("厨打单 打印机2") && t2.contains("酸梅汤") && !t2.contains("宫保鸡丁"));
		assertEquals("1", PosDatabase.queryBillDetail("B20240002").saleFlowList.get(0).isPrint);
	}

	/** A kitchen printer that refuses the connection makes the kitchen printing fail with an error; the other one still prints. */
	@Test
	public void anUnreachableKitchenPrinterFailsTheKitchenPrinting() throws Exception {
		NetPrinter k1 = printer();
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		set("kPrinterType", "1", "morePrint", "Y", "KPrinterIp1", "127.0.0.1", "KPrinterPort1", k1.port(),
				"KPrinterIp2", "127.0.0.1", "KPrinterPort2", String.valueOf(closed.getLocalPort()));
		BillInfo bill = savedBill("B20240006");
		StringBuilder err = new StringBuilder();
		assertFalse(new PrintManager2().printKitchenOrders(app, bill.saleMoney, false, bill, bill.saleFlowList,
				bill.payFlowList, 0, err));
		assertTrue(err.length() > 0);
		assertTrue(k1.text(1).contains("宫保鸡丁"));
	}

	@Test
	public void rechargeSlipAndShiftReportPrintOnTheNetworkPrinter() throws Exception {
		NetPrinter printer = printer();
		set("UsePrinter", "1", "PrinterIp", "127.0.0.1", "PrinterPort", printer.port());
		CurrencyInfo cash = new CurrencyInfo();
		cash.name = "现金";
		OrderItem member = new OrderItem();
		member.itemCode = "M0001";
		member.extraText = "300";
		StringBuilder err = new StringBuilder();
		PrintManager2 manager = new PrintManager2();
		assertTrue(err.toString(), manager.printRechargeBill(app, null, cash, member, "100", "100", err));
		ArrayList<String> report = new ArrayList<String>();
		report.add("交班报表");
		report.add("现金收入 27.00");
		assertTrue(err.toString(), manager.printReport(app, null, report, err));

		String text = printer.text(2);
		assertTrue(text, text.contains("会员卡号：M0001\n支付方式：现金\n充值金额：100\n实付金额：100\n卡内余额：300.0\n"));
		assertTrue(text, text.contains("交班报表\n现金收入 27.00\n"));
	}

	@Test
	public void printerRefusingTheConnectionReportsTheFailure() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		set("UsePrinter", "1", "PrinterIp", "127.0.0.1", "PrinterPort", String.valueOf(closed.getLocalPort()));
		StringBuilder err = new StringBuilder();
		assertFalse(printBill(savedBill("B20240003"), err));
		assertEquals("网络错误!", err.toString());
	}

	@Test
	public void serialPrinterAndPoleDisplayWriteToTheirPorts() throws Exception {
		Pty pty = new Pty();
		try {
			set("UsePrinter", "3", "SerialPort", pty.portSetting(), "PrinterBaudrate", "9600");
			StringBuilder err = new StringBuilder();
			assertTrue(err.toString(), printBill(savedBill("B20240004"), err));
			String receipt = new String(pty.receivedThrough(CUT), GB2312);
			assertTrue(receipt, has(receipt, "宫保鸡丁 +2 +24\\.00\n"));

			set("displayType", "0", "CustDisPort", pty.portSetting());
			new CustomerDisplay2().display(InputType.PAY, "", "27.00");
			String shown = new String(pty.receivedThrough(new byte[] { 0x0D }), GB2312);
			assertTrue(shown, shown.endsWith("\u001B@\u001BQA27.00\r")); // ESC @, then ESC Q A text CR
		} finally {
			pty.close();
		}
	}

	@Test
	public void posinBuiltInPrinterReceivesTheReceipt() throws Exception {
		File dir = tmp.newFolder();
		System.setProperty("stub.device.dir", dir.getPath());
		set("UsePrinter", "7");
		StringBuilder err = new StringBuilder();
		assertTrue(err.toString(), printBill(savedBill("B20240005"), err));
		String text = new String(Files.readAllBytes(new File(dir, "posin-printer").toPath()), GB2312);
		assertTrue(text, text.contains("宫保鸡丁") && text.contains("27.00"));
	}

	/** The KoolPos built-in printer prints as many receipts as PrintNoteCount asks for. */
	@Test
	public void koolposBuiltInPrinterPrintsEveryCopy() throws Exception {
		File dir = tmp.newFolder();
		System.setProperty("stub.device.dir", dir.getPath());
		set("isKoolpos", "1", "UsePrinter", "6", "PrintNoteCount", "2");
		StringBuilder err = new StringBuilder();
		assertTrue(err.toString(), printBill(savedBill("B20240007"), err));
		String text = new String(Files.readAllBytes(new File(dir, "koolcloud-printer").toPath()), GB2312);
		assertEquals(text, 2, text.split("宫保鸡丁", -1).length - 1);
	}
}
