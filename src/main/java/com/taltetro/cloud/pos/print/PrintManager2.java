/*
 * Picks a receipt or kitchen printer from system parameters, shared preferences and the use
 * methods, then sends bills, recharge slips, reports and kitchen tickets to it. The constructor
 * loads the receipt type and the network, serial and kitchen addresses once. Each print method
 * then reads the "isPosin" preference, which can override that choice or send the job to a
 * device-specific printer class. Receipt paths map the type code to a PrintFunc (1 WifiPrinter, 2
 * BluetoothPrinter2, 3 SerialPortPrinter, 6 UsbPrinter) and use their own classes for 7 and 9.
 * Kitchen paths use only WifiPrinter and share the context, currentPrinter and flag fields with
 * printToKitchen.
 */
package com.taltetro.cloud.pos.print;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.OrderItem;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.posindisplay.PosinCashDrawer;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PrintManager2 {
	/**
	 * Receipt printer code. The print methods handle 7 and 9 through their own classes. The field
	 * is public, and testPrinter, printRechargeBill and printReport overwrite it, so a value set
	 * in one call carries into the next.
	 */
	public int printerType = 0;
	/**
	 * The kitchen methods only tell 0 apart from non-zero here; printKitchenOrders re-reads
	 * kPrinterType from the database for its combined ticket.
	 */
	private int kitchenPrinterType = 0;
	/** 网络打印机的IP地址 */
	private String printerIp = "";
	/** 网络打印机的IP端口 */
	private String printerPort = "";
	/** 厨房网络打印机的IP地址 */
	private String kitchenIp = "";
	/** 厨房网络打印机的IP端口 */
	private String kitchenPort = "";
	/** 厨房总单打印机的IP地址 */
	private String kitchenTotalIp = "";
	/** 厨房总单打印机的IP端口 */
	private String kitchenTotalPort = "";
	/** 使用串口打印对应的串口设备号 */
	private int serialPort = 0;
	/** 使用串口打印对应的波特率 */
	private int baudRate = 9600;
	/** USB 型号 */
	private int usbProductId;
	/** USB 厂商 */
	private int usbVendorId;
	/** 是否已手动指定打印机 */
	private boolean configured;
	/**
	 * Set by printKitchenOrders and printTotalKitchenBill and read only by printToKitchen; both
	 * flags are null until one of those methods has run.
	 */
	private Boolean saveChangeFlag;
	private Boolean showPrintAgainFlag;
	/** 打印机设置的检查结果，见 getResult */
	private int result = 0;
	/**
	 * Every kitchen method rebuilds this before using it, so nothing depends on its value from an
	 * earlier call.
	 */
	private PrintFunc currentPrinter;
	/**
	 * Set by the kitchen methods for printToKitchen. It is null until one of them runs, and the
	 * "66" drawer path in printBill passes whatever it holds to JieBaoPrinter.
	 */
	private Context context;
	private static final String TAG = PrintManager2.class.getSimpleName();

	public PrintManager2() {
		// When ApplicationExt.posinFlag is 1, the type is forced to USB (6) and the UsePrinter
		// parameter is never read.
		if (ApplicationExt.posinFlag == 1)
			printerType = 6;
		else
			printerType = CommonUtils.parseIntSafe(PosDatabase.getSysParm("UsePrinter", "0"));
		LogUtil.info("打印类型=====>" + printerType);
		kitchenPrinterType = CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "0"));
		printerIp = PosDatabase.getSysParm("PrinterIp", "");
		printerPort = PosDatabase.getSysParm("PrinterPort", "9100");
		kitchenIp = PosDatabase.getSysParm("KPrinterIp1", "");
		kitchenPort = PosDatabase.getSysParm("KPrinterPort1", "9100");
		kitchenTotalIp = PosDatabase.getSysParm("KPrinterTotalIp", "");
		kitchenTotalPort = PosDatabase.getSysParm("KPrinterTotalPort", "9100");
		// Type 1 needs both an IP and a port. PrinterPort defaults to "9100", so the port fails
		// only when a blank one is stored. For example, UsePrinter "1" with PrinterIp "  " gives
		// printerType 0 and getResult() 1.
		if (printerType == 1) {
			if (printerIp.trim().length() == 0 || printerPort.trim().length() == 0) {
				printerType = 0;
				result = 1;
			}
		}
		serialPort = CommonUtils.parseIntSafe(PosDatabase.getSysParm("SerialPort", ""));
		baudRate = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrinterBaudrate", "9600"));
		// The Bluetooth address is only tested for being blank and is not kept. A blank address
		// drops type 2 to 0 with result 1, as in the network case.
		String address = PosDatabase.getSysParm("BluePrinterAddress", "");
		if (printerType == 2 && address.trim().length() == 0) {
			printerType = 0;
			result = 1;
		}
	}

	/**
	 * 小票打印机的设置：0 可用（或不用打印机），1 选了打印机但地址不全。结算后（PosMainHandler2）不为 0
	 * 时不开钱箱、不打印。
	 */
	public final int getResult() {
		return result;
	}

	/** 结算后是否打印小票：1 选了小票打印机 */
	public final int getPrintFlag() {
		// Any non-zero type counts as printing, including 7 and 9.
		return printerType != 0 ? 1 : 0;
	}

	/**
	 * 返回打印机类型
	 */
	public final int getPrinterType() {
		return printerType;
	}

	/**
	 * 使用串口打印机
	 */
	public final void useSerialPrinter(int port, int baudrate) {
		printerType = 3;
		serialPort = port;
		baudRate = baudrate;
		configured = true;
	}

	/**
	 * 使用USB打印机
	 */
	public final void useUsbPrinter(UsbDevice usbDevice) {
		// printBill, printReport and the USB case of printRechargeBill overwrite both IDs from the
		// "Device" preferences before use, so these values reach a printer only through
		// testPrinter.
		printerType = 6;
		usbProductId = usbDevice.getProductId();
		usbVendorId = usbDevice.getVendorId();
		configured = true;
	}

	/**
	 * 使用网络打印机
	 */
	public final void useNetworkPrinter(String ip, String port) {
		printerType = 1;
		printerIp = ip;
		printerPort = port;
		configured = true;
	}

	/**
	 * 使用蓝牙打印机
	 */
	public final void useBluetoothPrinter() {
		// Unlike the other use methods, this leaves configured unchanged and records no address.
		printerType = 2;
	}

	/**
	 * 使用厨房网络打印机
	 */
	public final void useKitchenNetworkPrinter(String ip, String port) {
		// A non-zero kitchen type stops the kitchen methods from returning early, but the combined
		// ticket in printKitchenOrders still depends on the stored kPrinterType.
		kitchenPrinterType = 1;
		kitchenIp = ip;
		kitchenPort = port;
		configured = true;
	}

	/**
	 * 返回厨房打印机类型
	 */
	public final int getKitchenPrinterType() {
		return kitchenPrinterType;
	}

	/**
	 * 测试打印机
	 */
	public final boolean testPrinter(Context context, BluetoothPrinter bluetoothPrinter) {
		SharedPreferences isPosin = context.getSharedPreferences("isPosin", Context.MODE_PRIVATE);
		String posinFlag = isPosin.getString("isPosin", "0");
		// isPosin "4" writes 3 into the field, and later print calls see it. This test then builds
		// a USB printer with a fixed ID pair instead.
		if (posinFlag.equals("4"))
			printerType = 3;
		// When no printer is selected, the test passes with nothing sent.
		if (printerType == 0)
			return true;
		PrintFunc printer = null;
		if (posinFlag.equals("4")) {
			printer = new UsbPrinter(context, 0x500, 0x6868);
		} else {
			// Types with no case here, such as 7 and 9, leave printer null, and the test returns
			// false.
			switch (printerType) {
			case 6:
				if (posinFlag.equals("123")) {
					// Tries the built-in ID list in order and stops at the first printer whose
					// cutPaper() returns true. If none does, printer keeps the last pair tried and
					// openPrinter below decides the result. For example, if only the third pair
					// answers, that printer is used.
					List usbIds = getUsbPrinterIds();
					for (int i = 0; i < usbIds.size(); i++) {
						HashMap printerUsb = (HashMap) usbIds.get(i);
						Integer vendorId = (Integer) printerUsb.get("vendorID");
						Integer productId = (Integer) printerUsb.get("productID");
						printer = new UsbPrinter(context, productId, vendorId);
						if (((UsbPrinter) printer).cutPaper())
							break;
					}
				} else {
					printer = new UsbPrinter(context, usbProductId, usbVendorId);
				}
				break;
			case 1:
				printer = new WifiPrinter(context, printerIp, printerPort);
				break;
			case 2:
				printer = new BluetoothPrinter2(context, bluetoothPrinter);
				break;
			case 3:
				new SerialPortPrinter(context, serialPort, baudRate);
				printer = new SerialPortPrinter(context, serialPort, baudRate);
				break;
			}
		}
		if (printer != null) {
			// The drawer is pulsed even when openPrinter() fails, as BluetoothPrinter2 always
			// answers false but writes through the connected BluetoothPrinter. A printer that
			// fails to open makes the test return false.
			boolean opened = printer.openPrinter();

			try {
				printer.openCashDrawer();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// closes the connection, so that the printer takes the next job
			printer.feedAndCut();
			return opened;
		} else {
			return false;
		}
	}

	/**
	 * 打印订单
	 */
	public final boolean printBill(Context context, BluetoothPrinter bluetoothPrinter, double totalAmount, boolean changePrinted, boolean reprint, BillInfo billInfo, ArrayList saleFlowList, ArrayList paymentFlowList, StringBuilder errMessage, boolean reprntOrder) {
		SharedPreferences isPosin = context.getSharedPreferences("isPosin", Context.MODE_PRIVATE);
		// isPosin is read fresh on every call, so a changed preference takes effect without
		// building a new manager.
		String posinFlag = isPosin.getString("isPosin", "0");
		// Copied into a local, so the type chosen by the constructor fallbacks and the use
		// methods is seen here.
		int printerType = this.printerType;
		// A reprint goes to the whole-bill calls of BaiFuPrinter ("8") or JieBaoPrinter (type 9)
		// and returns true even when that print throws. Any other reprint falls through to the
		// normal path with reprntOrder still passed on.
		if (reprntOrder) {
			if (posinFlag.equals("8")) {
				BaiFuPrinter bfPrinter = new BaiFuPrinter(ApplicationExt.appContext, billInfo, saleFlowList, paymentFlowList);
				bfPrinter.needAmount = Math.abs(totalAmount);
				bfPrinter.flagSaveChangeAmtData = changePrinted;
				bfPrinter.showPrintAgainText = reprint;
				try {
					bfPrinter.printBillTotal(billInfo, saleFlowList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The catch swallows print errors, so close() runs in every case.
				bfPrinter.close();
				return true;
			} else if (printerType == 9) {
				JieBaoPrinter printer = new JieBaoPrinter(context);
				printer.payAmount = Math.abs(totalAmount);
				printer.changePrinted = changePrinted;
				printer.reprintFlag = reprint;
				try {
					printer.printBill(billInfo, saleFlowList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		} else if (!configured && posinFlag.equals("1")) {
			PosinCashDrawer pd = new PosinCashDrawer(context);
			pd.openDrawer();
		} else if (!configured && posinFlag.equals("6")) {
			// The GPIO pulse sleeps 50 ms, so it runs on its own thread and printBill does not
			// wait for it.
			new Thread(new GpioPulseTask(this)).start();
		} else if (!configured && posinFlag.equals("66")) {
			new JieBaoPrinter(this.context);
			JieBaoPrinter.pulsePrinterPower();
		}

		// Missing keys give 100 for both IDs. Stored values must be decimal integer strings, and
		// they are parsed before the try, so a bad value throws out of printBill instead of
		// filling errMessage.
		SharedPreferences preferences = context.getSharedPreferences("Device", Context.MODE_PRIVATE);
		String pid = preferences.getString("pid", "100");
		String vid = preferences.getString("vid", "100");
		usbProductId = Integer.parseInt(pid);
		usbVendorId = Integer.parseInt(vid);
		try {
			// Here isPosin "4" changes only the local type. printRechargeBill and printReport
			// write the field instead.
			if (posinFlag.equals("4")) {
				usbProductId = 0x500;
				usbVendorId = 0x6868;
				printerType = 6;
			} else if (posinFlag.equals("8")) {
				BaiFuPrinter bfPrinter = new BaiFuPrinter(ApplicationExt.appContext, billInfo, saleFlowList, paymentFlowList);
				bfPrinter.needAmount = Math.abs(totalAmount);
				bfPrinter.flagSaveChangeAmtData = changePrinted;
				bfPrinter.showPrintAgainText = reprint;
				try {
					return bfPrinter.print();
				} finally {
					bfPrinter.close();
				}
			}

			if (printerType == 0)
				return true;
			LogUtil.info("打印类型printerType---> " + printerType);

			// With isKoolpos "1", a USB type goes to KyPrinter and returns true once its printBill
			// returns. Other types continue below.
			if (PosDatabase.getSysParm("isKoolpos", "0").equals("1")) {
				if (printerType == 6) {
					KyPrinter printer = new KyPrinter(context);
					printer.totalAmount = Math.abs(totalAmount);
					printer.changePrinted = changePrinted;
					printer.reprint = reprint;
					printer.printBill(billInfo, saleFlowList, paymentFlowList, reprntOrder);
					return true;
				}
			}

			PrintFunc printer = null;
			// Type 7 is printed by PosinPrinter and returns before the switch is reached.
			if (printerType == 7) {
				PosinPrinter printerp = new PosinPrinter(context);
				printerp.needAmount = Math.abs(totalAmount);
				printerp.flagSaveChangeAmtData = changePrinted;
				printerp.showPrintAgainText = reprint;
				printerp.PrintBill(billInfo, saleFlowList, paymentFlowList, reprntOrder);
				return true;
			}
			switch (printerType) {
			case 6:
				// Same candidate search as in testPrinter.
				if (posinFlag.equals("123")) {
					List usbIds = getUsbPrinterIds();
					for (int i = 0; i < usbIds.size(); i++) {
						HashMap printerUsb = (HashMap) usbIds.get(i);
						Integer vendorId = (Integer) printerUsb.get("vendorID");
						Integer productId = (Integer) printerUsb.get("productID");
						printer = new UsbPrinter(context, productId, vendorId);
						if (((UsbPrinter) printer).cutPaper())
							break;
					}
				} else {
					printer = new UsbPrinter(context, usbProductId, usbVendorId);
				}
				break;
			case 1:
				printer = new WifiPrinter(context, printerIp, printerPort);
				break;
			case 2:
				printer = new BluetoothPrinter2(context, bluetoothPrinter);
				break;
			case 3:
				SerialPortPrinter spPrinter = new SerialPortPrinter(context, serialPort, baudRate);
				printer = spPrinter;
				break;
			// Type 9 returns true even when printBillFull throws, because its exception is caught
			// here and never reaches errMessage.
			case 9:

				JieBaoPrinter printer9 = new JieBaoPrinter(context);
				printer9.payAmount = Math.abs(totalAmount);
				printer9.changePrinted = changePrinted;
				printer9.reprintFlag = reprint;
				try {
					printer9.printBillFull(billInfo, saleFlowList, paymentFlowList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			// Types with no case reach here with a null printer and return false without adding a
			// message.
			if (printer == null)
				return false;
			// The absolute total goes into saleTotal, so an amount of -12.5 prints as 12.5.
			printer.printed = configured;
			printer.saleTotal = Math.abs(totalAmount);
			printer.changeGiven = changePrinted;
			printer.reprint = reprint;
			printer.printBill(billInfo, saleFlowList, paymentFlowList, reprntOrder);
			return true;
		} catch (Exception ex) {
			// A null message, or one that reads "null", is replaced by the no-printer string, and
			// the method then returns false.
			errMessage.append(ex.getMessage() != null && !ex.getMessage().equalsIgnoreCase("null") ? ex.getMessage() : context.getString(R.string.BillQueryMessageNoPrinter));
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 打印会员充值小票
	 */
	public final boolean printRechargeBill(Context context, BluetoothPrinter bluetoothPrinter, CurrencyInfo currencyInfo, OrderItem orderItem, String cardNum, String phoneNum, StringBuilder errMessage) {
		SharedPreferences isPosin = context.getSharedPreferences("isPosin", Context.MODE_PRIVATE);
		String posinFlag = isPosin.getString("isPosin", "0");
		try {

			// isPosin "4" writes USB and a fixed ID pair into the fields, so later calls on this
			// object use them too. "7" goes straight to KyPrinter, before the type 0 check.
			if (posinFlag.equals("4")) {
				usbProductId = 0x500;
				usbVendorId = 0x6868;
				printerType = 6;
			} else if (posinFlag.equals("7")) {
				KyPrinter printer = new KyPrinter(context);
				printer.printMemberRecharge(currencyInfo, orderItem, cardNum, phoneNum);
				return true;
			}
			// A serial type with isPosin "1" becomes 7 in the field, so later bills and reports on
			// this object also go to PosinPrinter.
			if (printerType == 3 && posinFlag.equals("1"))
				printerType = 7;
			if (printerType == 0)
				return true;

			// For "8", BaiFuPrinter is closed even when printing throws. The exception then
			// reaches the catch and the method returns false; otherwise it returns true.
			if (posinFlag.equals("8")) {
				BaiFuPrinter printer = new BaiFuPrinter(context);
				try {
					printer.PrintRechargeBill(currencyInfo, orderItem, cardNum, phoneNum);
				} finally {
					printer.close();
				}
			} else {
				LogUtil.info("打印类型printerType---> " + printerType);
				PrintFunc printer = null;
				if (printerType == 7) {
					PosinPrinter printerp = new PosinPrinter(context);
					printerp.PrintRechargeBill(currencyInfo, orderItem, cardNum, phoneNum);
					return true;
				}
				switch (printerType) {
				case 6:
					// Only the USB case reads the "Device" preference, and it does so inside the
					// try, so a bad pid is caught and reported in errMessage. There is no
					// candidate search here, even for "123".
					SharedPreferences preferences = context.getSharedPreferences("Device", Context.MODE_PRIVATE);
					String pid = preferences.getString("pid", "100");
					String vid = preferences.getString("vid", "100");
					usbProductId = Integer.parseInt(pid);
					usbVendorId = Integer.parseInt(vid);
					printer = new UsbPrinter(context, usbProductId, usbVendorId);
					break;
				case 1:
					printer = new WifiPrinter(context, printerIp, printerPort);
					break;
				case 2:
					printer = new BluetoothPrinter2(context, bluetoothPrinter);
					break;
				case 3:
					SerialPortPrinter spPrinter = new SerialPortPrinter(context, serialPort, baudRate);
					printer = spPrinter;
					break;
				}
				if (printer == null)
					return false;
				printer.printMemberRecharge(currencyInfo, orderItem, cardNum, phoneNum);
			}
		} catch (Exception ex) {
			errMessage.append(ex.getMessage() != null && !ex.getMessage().equalsIgnoreCase("null") ? ex.getMessage() : context.getString(R.string.BillQueryMessageNoPrinter));
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 打印报表
	 */
	public final boolean printReport(Context context, BluetoothPrinter bluetoothPrinter, ArrayList reportData, StringBuilder errMessage) {
		SharedPreferences isPosin = context.getSharedPreferences("isPosin", Context.MODE_PRIVATE);
		String posinFlag = isPosin.getString("isPosin", "0");

		// As in printBill, pid and vid are parsed before the try.
		SharedPreferences preferences = context.getSharedPreferences("Device", Context.MODE_PRIVATE);
		String pid = preferences.getString("pid", "100");
		String vid = preferences.getString("vid", "100");
		usbProductId = Integer.parseInt(pid);
		usbVendorId = Integer.parseInt(vid);
		try {
			if (posinFlag.equals("4")) {
				usbProductId = 0x500;
				usbVendorId = 0x6868;
				printerType = 6;
			}
			PrintFunc printer = null;
			if (printerType == 0) {
				return true;
			}else{
				// With isKoolpos "1", every non-zero type goes to KyPrinter, not only USB as in
				// printBill. A false result adds the no-printer string.
				if (PosDatabase.getSysParm("isKoolpos", "0").equals("1")) {
					KyPrinter printerK = new KyPrinter(context);
					if (!printerK.printReport(reportData)) {
						errMessage.append(context.getString(R.string.BillQueryMessageNoPrinter));
						return false;
					}
				} else {
					if (printerType == 7) {
						PosinPrinter printerp = new PosinPrinter(context);
						// The PosinPrinter result is returned directly, with errMessage passed on
						// for it to fill.
						return printerp.PrintReport(reportData, errMessage);
					}
					switch (printerType) {
					case 6:
						if (posinFlag.equals("123")) {
							List usbIds = getUsbPrinterIds();
							for (int i = 0; i < usbIds.size(); i++) {
								HashMap printerUsb = (HashMap) usbIds.get(i);
								Integer vendorId = (Integer) printerUsb.get("vendorID");
								Integer productId = (Integer) printerUsb.get("productID");
								printer = new UsbPrinter(context, productId, vendorId);
								if (((UsbPrinter) printer).cutPaper())
									break;
							}
						} else {
							printer = new UsbPrinter(context, usbProductId, usbVendorId);
						}
						break;
					case 1:
						printer = new WifiPrinter(context, printerIp, printerPort);
						break;
					case 2:
						printer = new BluetoothPrinter2(context, bluetoothPrinter);
						break;
					case 3:
						SerialPortPrinter spPrinter = new SerialPortPrinter(context, serialPort, baudRate);
						printer = spPrinter;
						break;
					}
					// Types with no case, such as 9, arrive here without a printer.
					if (printer == null) {
						errMessage.append("没有找到打印机");
						return false;
					}
					// A false printReport returns false without adding text here; any explanation
					// comes from what the printer put into errMessage.
					if (!printer.printReport(reportData, errMessage))
						return false;
				}
			}
		} catch (Exception ex) {
			// The exception message is appended as it is, with no fallback string.
			errMessage.append(ex.getMessage());
			return false;
		}
		return true;
	}


	public final boolean printKitchenSummary(Context context, double totalAmount, BillInfo billInfo, ArrayList saleFlowList, ArrayList paymentFlowList, StringBuilder errMessage) {
		try {
			this.context = context;
			// Any non-zero kitchen type sends to a network printer; the type is not checked
			// further.
			if (this.kitchenPrinterType == 0)
				return true;
			// kitchenIp and kitchenPort start as KPrinterIp1 and KPrinterPort1, but printToKitchen
			// overwrites them. After routed kitchen printing, this call goes to the last kitchen
			// printer used.
			this.currentPrinter = new WifiPrinter(context, this.kitchenIp, this.kitchenPort);
			this.currentPrinter.saleTotal = Math.abs(totalAmount);
			this.currentPrinter.changeGiven = Boolean.valueOf(false);
			this.currentPrinter.reprint = Boolean.valueOf(false);

			// -1 takes the place of the printer number 1 to 4 that printToKitchen passes. The
			// whole sale list is sent, without the printNo filter used by printKitchenOrders.
			this.currentPrinter.printKitchenOrder(-1, billInfo, saleFlowList, paymentFlowList, true);
			return true;
		} catch (Exception e) {
			errMessage.append(e.getMessage() != null && !e.getMessage().equalsIgnoreCase("null") ? e.getMessage() : context.getString(R.string.BillQueryMessageNoPrinter));
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 打印厨房单
	 */
	public final boolean printKitchenOrders(Context context, double totalAmount, boolean saveChangePrinter, BillInfo billInfo, ArrayList saleFlowList, ArrayList paymentFlowList, int orderChanged, StringBuilder errMessage) {
		try {
			// printToKitchen reads these flags and the context, so they are set first; an early
			// return still leaves them set.
			this.saveChangeFlag = Boolean.valueOf(saveChangePrinter);
			this.showPrintAgainFlag = Boolean.valueOf(false);

			this.context = context;
			if (this.kitchenPrinterType == 0) {
				return true;
			}
			// A line counts as a kitchen line when its printNo is neither empty nor "0". Type 1
			// lines are taken as they are, and type 2 lines are replaced by their package details,
			// each checked for its own printNo. A package whose own printNo is "0" is skipped
			// along with all its details.
			ArrayList intent = new ArrayList();

			for (Iterator iterator = saleFlowList.iterator(); iterator.hasNext();) {
				SaleFlow saleFlow = (SaleFlow) iterator.next();
				if (!TextUtils.isEmpty(saleFlow.printNo) && !"0".equals(saleFlow.printNo)) {
					if (saleFlow.type == 1) {
						intent.add(saleFlow);
					} else if (saleFlow.type == 2) {
						for (Iterator iterator1 = saleFlow.packageDetails.iterator(); iterator1.hasNext();) {
							SaleFlow saleFlowDetail = (SaleFlow) iterator1.next();
							// Writes into the caller's objects: "Rice" becomes "Rice[Set A]", and
							// a second pass over the same list leaves it as it is.
							if (!String.valueOf(saleFlowDetail.itemName).endsWith("[" + saleFlow.itemName + "]"))
								saleFlowDetail.itemName = (new StringBuilder(String.valueOf(saleFlowDetail.itemName))).append("[").append(saleFlow.itemName).append("]").toString();
							if (!TextUtils.isEmpty(saleFlowDetail.printNo) && !"0".equals(saleFlowDetail.printNo))
								intent.add(saleFlowDetail);
						}

					}
				}
			}
			// No kitchen lines means success with nothing sent.
			if (intent.size() == 0)
				return true;

			this.currentPrinter = null;
			// This value comes from the database, not from kitchenPrinterType, so
			// useKitchenNetworkPrinter does not turn on the combined ticket.
			int kitchenPrinterType = CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "0"));
			// One combined ticket goes to kitchenIp only when the stored type is 1, orderChanged
			// is not 1, and neither oneDish nor morePrint is "Y".
			if (1 == kitchenPrinterType && 1 != orderChanged && !PosDatabase.getSysParm("oneDish", "N").equals("Y") && !PosDatabase.getSysParm("morePrint", "N").equalsIgnoreCase("Y")) {

				this.currentPrinter = new WifiPrinter(context, this.kitchenIp, this.kitchenPort);
				this.currentPrinter.saleTotal = Math.abs(totalAmount);
				this.currentPrinter.changeGiven = saveChangePrinter;
				this.currentPrinter.reprint = Boolean.valueOf(false);
				this.currentPrinter.printKitchenOrder(-1, billInfo, intent, paymentFlowList, false);
			}

			// morePrint "N" (in any case) ends here with true. With oneDish "Y", each line gets
			// its own ticket regardless of orderChanged and kPrinterType; otherwise only the
			// combined ticket above, if any, was sent. For example, three lines give three tickets
			// to kitchenIp.
			if (PosDatabase.getSysParm("morePrint", "N").equalsIgnoreCase("N")) {

				if (PosDatabase.getSysParm("oneDish", "N").equals("Y")) {
					ArrayList orderItem = new ArrayList();
					for (int i = 0; i < intent.size(); i++) {
						// The same list is reused; clearing it first means each call gets exactly
						// one line.
						orderItem.clear();
						orderItem.add((SaleFlow) intent.get(i));
						this.currentPrinter = new WifiPrinter(context, this.kitchenIp, this.kitchenPort);
						this.currentPrinter.saleTotal = Math.abs(totalAmount);
						this.currentPrinter.changeGiven = saveChangePrinter;
						this.currentPrinter.reprint = Boolean.valueOf(false);

						this.currentPrinter.printKitchenOrder(-1, billInfo, orderItem, paymentFlowList, false);
					}

				}
				return true;
			}
			// Reached when morePrint is anything but "N". Lines are grouped by printNo "1" to "4",
			// and any other value is sent nowhere. A value such as "X" also allows the combined
			// ticket above, so those lines are printed there and routed here as well.
			ArrayList intent1 = null;
			ArrayList intent2 = null;
			ArrayList orderItem = null;
			ArrayList queryFun = null;
			for (Iterator iterator2 = intent.iterator(); iterator2.hasNext();) {
				SaleFlow saleFlow = (SaleFlow) iterator2.next();
				// printNo is non-empty here, because the filter above kept only such lines.
				if (saleFlow.printNo.equals("1")) {
					if (intent1 == null)
						intent1 = new ArrayList();
					intent1.add(saleFlow);
					continue;
				}
				if (saleFlow.printNo.equals("2")) {
					if (intent2 == null)
						intent2 = new ArrayList();
					intent2.add(saleFlow);
					continue;
				}
				if (saleFlow.printNo.equals("3")) {
					if (orderItem == null)
						orderItem = new ArrayList();
					orderItem.add(saleFlow);
					continue;
				}
				if (saleFlow.printNo.equals("4")) {
					if (queryFun == null)
						queryFun = new ArrayList();
					queryFun.add(saleFlow);
				}
			}

			// printToKitchen returns nothing and reports failures in errMessage, so success means
			// the buffer length did not change. For example, a buffer of length 0 that is still 0
			// after all groups gives true.
			int errLength = errMessage.length();
			if (intent1 != null) {
				// Groups print in order 1 to 4, and a failure in one group does not stop the next.
				printToKitchen(1, billInfo, intent1, paymentFlowList, errMessage);
			}
			if (intent2 != null) {
				printToKitchen(2, billInfo, intent2, paymentFlowList, errMessage);
			}
			if (orderItem != null) {
				printToKitchen(3, billInfo, orderItem, paymentFlowList, errMessage);
			}
			if (queryFun != null) {
				printToKitchen(4, billInfo, queryFun, paymentFlowList, errMessage);
			}
			return errMessage.length() == errLength;
		} catch (Exception e) {
			errMessage.append(e.getMessage() != null && !e.getMessage().equalsIgnoreCase("null") ? e.getMessage() : context.getString(R.string.BillQueryMessageNoPrinter));
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 打印厨房总单
	 */
	public final boolean printTotalKitchenBill(Context context, double totalAmount, boolean saveChangePrinter, BillInfo billInfo, ArrayList saleFlowList, ArrayList paymentFlowList, StringBuilder errMessage) {
		try {
			this.saveChangeFlag = Boolean.valueOf(saveChangePrinter);
			this.showPrintAgainFlag = Boolean.valueOf(false);

			this.context = context;
			// Gated only by PrintTotalKBill being exactly "Y" (case-sensitive), not by any kitchen
			// type.
			if (!"Y".equals(PosDatabase.getSysParm("PrintTotalKBill", "N"))) {
				return true;
			}
			// Uses the same line filter and package-name tagging as printKitchenOrders; a bill run
			// through both methods still gets each tag only once.
			ArrayList intent = new ArrayList();

			for (Iterator iterator = saleFlowList.iterator(); iterator.hasNext();) {
				SaleFlow saleFlow = (SaleFlow) iterator.next();
				if (!TextUtils.isEmpty(saleFlow.printNo) && !"0".equals(saleFlow.printNo)) {
					if (saleFlow.type == 1) {
						intent.add(saleFlow);
					} else if (saleFlow.type == 2) {
						for (Iterator iterator1 = saleFlow.packageDetails.iterator(); iterator1.hasNext();) {
							SaleFlow saleFlowDetail = (SaleFlow) iterator1.next();
							if (!String.valueOf(saleFlowDetail.itemName).endsWith("[" + saleFlow.itemName + "]"))
								saleFlowDetail.itemName = (new StringBuilder(String.valueOf(saleFlowDetail.itemName))).append("[").append(saleFlow.itemName).append("]").toString();
							if (!TextUtils.isEmpty(saleFlowDetail.printNo) && !"0".equals(saleFlowDetail.printNo))
								intent.add(saleFlowDetail);
						}
					}
				}
			}
			if (intent.size() == 0)
				return true;

			this.currentPrinter = null;

			if ("Y".equals(PosDatabase.getSysParm("PrintTotalKBill", "N"))) {
				// Always uses the KPrinterTotalIp address, which printToKitchen never changes.
				this.currentPrinter = new WifiPrinter(context, this.kitchenTotalIp, this.kitchenTotalPort);
				this.currentPrinter.saleTotal = Math.abs(totalAmount);
				this.currentPrinter.changeGiven = saveChangePrinter;
				this.currentPrinter.reprint = Boolean.valueOf(false);
				// The whole filtered list goes on one ticket, with printNo used only for the
				// filter.
				this.currentPrinter.printKitchenOrder(-1, billInfo, intent, paymentFlowList, true);
			}

			return true;
		} catch (Exception e) {
			errMessage.append(e.getMessage() != null && !e.getMessage().equalsIgnoreCase("null") ? e.getMessage() : context.getString(R.string.BillQueryMessageNoPrinter));
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @param bizId
	 *            厨房打印机编号
	 * @param saleFlowList
	 *            订单流水
	 * @param paymentFlowList
	 *            支付流水
	 */
	private void printToKitchen(int bizId, BillInfo billInfo, ArrayList saleFlowList, ArrayList paymentFlowList, StringBuilder errMessage) {
		try {

			// Reads the address for this number and stores it in the shared kitchen fields; for
			// example, bizId 3 reads KPrinterIp3 and KPrinterPort3. The port default is empty
			// here, so a missing port counts as unset.
			kitchenIp = PosDatabase.getSysParm("KPrinterIp" + bizId, "");
			kitchenPort = PosDatabase.getSysParm("KPrinterPort" + bizId, "");
			if (!TextUtils.isEmpty(kitchenIp) && !TextUtils.isEmpty(kitchenPort)) {

				currentPrinter = new WifiPrinter(context, kitchenIp, kitchenPort);

				// printKitchenOrders sets these flags before it calls this method.
				currentPrinter.changeGiven = saveChangeFlag;
				currentPrinter.reprint = showPrintAgainFlag;

				if (!currentPrinter.openPrinter()) {
					errMessage.append("连接打印机" + bizId + "失败");
					// The cast needs an Activity; any other context throws, and the catch below
					// adds that error too.
					ToastUtil.show("连接打印机" + bizId + "失败", (Activity) context, 1);
					return;
				} else if (PosDatabase.getSysParm("oneDish", "N").equals("Y")) {
					ArrayList orderItem = new ArrayList();
					for (int i = 0; i < saleFlowList.size(); i++) {
						orderItem.clear();
						orderItem.add((SaleFlow) saleFlowList.get(i));
						currentPrinter.printKitchenOrder(bizId, billInfo, orderItem, paymentFlowList, false);
					}
				} else {
					currentPrinter.printKitchenOrder(bizId, billInfo, saleFlowList, paymentFlowList, false);
				}

				// Reached only after a successful connection, so only sent lines are stored as
				// printed.
				for (SaleFlow saleFlow : (ArrayList<SaleFlow>) saleFlowList) {
					saleFlow.isPrint = "1";
					PosDatabase.updateSaleFlow(saleFlow);
				}
			} else {

				// The message is added after the toast. A non-Activity context makes the cast
				// throw first, and the catch then adds the exception text instead.
				ToastUtil.show("打印机" + bizId + "未正确设置", (Activity) context, 3);
				errMessage.append("打印机" + bizId + "未正确设置");
			}

		} catch (Exception e) {
			// Errors are logged and added to errMessage, which the caller checks.
			errMessage.append(e.getMessage() != null && !e.getMessage().equalsIgnoreCase("null") ? e.getMessage() : context.getString(R.string.BillQueryMessageNoPrinter));
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new list of seven vendor and product pairs on each call; the candidate searches try
	 * them in this order. The values are autoboxed Integers, which the Integer casts in those
	 * searches expect.
	 */
	private static List getUsbPrinterIds() {
		List ids = new ArrayList();
		HashMap id= new HashMap();
		id.put("vendorID", 0x483);
		id.put("productID", 0x7540);
		ids.add(id);
		id= new HashMap();
		id.put("vendorID", 0x1a86);
		id.put("productID", 0x7584);
		ids.add(id);
		id= new HashMap();
		id.put("vendorID", 0xdd8);
		id.put("productID", 0x1400);
		ids.add(id);
		id= new HashMap();
		id.put("vendorID", 0x485);
		id.put("productID", 0x7541);
		ids.add(id);
		id= new HashMap();
		id.put("vendorID", 0x67b);
		id.put("productID", 0x2305);
		ids.add(id);
		id= new HashMap();
		id.put("vendorID", 0xbda);
		id.put("productID", 0xb720);
		ids.add(id);
		id= new HashMap();
		id.put("vendorID", 0xfe6);
		id.put("productID", 0x9800);
		ids.add(id);
		return ids;
	}
}
