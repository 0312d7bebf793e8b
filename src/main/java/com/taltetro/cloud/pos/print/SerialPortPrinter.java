/*
 * Sends receipt and report bytes to a printer over a serial port. The constructor picks the port
 * path and baud rate by probing which device nodes exist. Each print entry point opens a fresh
 * SerialPort, stores its output stream for writeBytes, delegates to the PrintFunc superclass and
 * closes everything through feedAndCut. The opened flag lets printReport reuse a port opened by
 * openPrinter.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.util.Log;

import com.privaria.gpio.Ioctl;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.OrderItem;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.rpos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class SerialPortPrinter extends PrintFunc {
	private String portPath = "";
	private int baudRate = 9600;
	/**
	 * serialPort and outputStream are replaced on every open and closed by feedAndCut; writeBytes
	 * needs both set.
	 */
	private SerialPort serialPort;
	private FileOutputStream outputStream;
	private boolean opened;// 串口是否已经打开
	private final String ctrlGpioPath = "/dev/ctrl_gpio";
	private final String printerPath = "/dev/ttySerialPrinter";
	private final String dispPath = "/dev/disp";

	public SerialPortPrinter(Context context, int type, int baudRate) {
		super(context);
		opened = false;
		// 判断当前收银机类型
		File ctrlGpio = new File(ctrlGpioPath);
		File printer = new File(printerPath);
		File disp = new File(dispPath);
		// Checks run in this order and only the first existing node decides; in the first three
		// branches a type other than 3 leaves portPath as the empty string.
		if (ctrlGpio.exists()) {
			// Called whenever /dev/ctrl_gpio exists, whatever the type; its result is only logged.
			int result = Ioctl.convertPrinter();
			Log.d("捷宝POS切换打印输出", result + "");
			if (type == 3) {
				portPath = "/dev/ttyS" + type;
				this.baudRate = 115200;
			}
		} else if (printer.exists()) {
			if (type == 3) {
				portPath = "/dev/ttyS" + type;
				this.baudRate = baudRate;
			}
		} else if (disp.exists()) {
			if (type == 3) {
				this.baudRate = 9600;
				try {
					PortEnumerator printer2 = new PortEnumerator();
					String[] print2Path = printer2.listDevicePaths();
					if (print2Path.length > 0 && type > 0
							&& type <= print2Path.length) {
						// type is 1-based: type 3 takes the third enumerated path, and portPath
						// stays empty when fewer than three exist.
						portPath = print2Path[type - 1];
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			// 其他机型
			this.baudRate = baudRate;
			// The default is /dev/ttyS<type>, for example /dev/ttyS1 for type 1, replaced by the
			// enumerated path at index type - 1 when one exists.
			portPath = "/dev/ttyS" + type;
			try {
				PortEnumerator printer2 = new PortEnumerator();
				String[] print2Path = printer2.listDevicePaths();
				if (print2Path.length > 0 && type > 0
						&& type <= print2Path.length) {
					portPath = print2Path[type - 1];
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public final void printBill(BillInfo bill, ArrayList saleItems,
			ArrayList payItems, boolean reprint) throws Exception {
		try {
			// Closes any port left open before opening a new one; the finally closes again whether
			// printing succeeded or threw.
			feedAndCut();
			serialPort = new SerialPort(new File(portPath), baudRate, 0);
			if (serialPort == null) {
				throw new Exception("初始化失败");
			}
			outputStream = serialPort.getOutputStream();
			super.printBill(bill, saleItems, payItems, reprint);
		} catch (Exception e) {
			throw e;
		} finally {
			feedAndCut();
		}
	}

	@Override
	public final void printMemberRecharge(CurrencyInfo currency, OrderItem item,
			String rechargeNo, String queryName) throws Exception {
		try {
			feedAndCut();
			serialPort = new SerialPort(new File(portPath), baudRate, 0);
			if (serialPort == null) {
				throw new Exception("初始化失败");
			}
			outputStream = serialPort.getOutputStream();
			super.printMemberRecharge(currency, item, rechargeNo, queryName);
		} catch (Exception e) {
			throw e;
		} finally {
			feedAndCut();
		}
	}

	@Override
	protected final void writeBytes(byte[] data) {
		// 是否支持龙飞串口设备，若是龙飞设备，使用专用方式
		if (PrinterHardware.hasLongflyLib()) {
			try {
				byte[] ret = { 0x0a };
				int i = 0;
				int printsize = 0;
				int line = CommonUtils.parseIntSafe(PosDatabase
						.getSysParm("xp_prt_len", "40"));
				// Writes one byte at a time and does not advance i until the status check returns
				// 0, so a busy printer is polled every 80 ms for as long as it stays busy.
				while (i < data.length) {
					int vibStatus = serialPort.IOCTLVIB(51); // 取打印机状态
					if (vibStatus == 0) {
						// 每行满长度时补换行，下一字节已是换行或数据结尾前已换行时不补
						if (printsize >= line) {
							if (data[i] != 10
									&& (i + 1 >= data.length || data[i + 1] != 10))
								outputStream.write(ret);
							printsize = 0;
						}
						outputStream.write(data[i]);
						printsize = data[i] == 10 ? 0 : printsize + 1;
						i++;
					} else {
						try {
							Thread.sleep(80);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IOException e) {
				Log.e("发送打印数据异常", e.getMessage(), e);
				throw new RuntimeException(e);
			}
		} else {
			// 其他品牌的设备
			try {
				// The whole buffer goes in one write, and the inherited printDelay adds a pause
				// after each call.
				outputStream.write(data);
				outputStream.flush();
				if (printDelay > 0) {
					Thread.sleep(printDelay);
				}
			} catch (Exception e) {
				Log.e("发送打印数据异常", e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public final boolean openPrinter() {
		boolean b = true;
		feedAndCut();
		try {
			serialPort = new SerialPort(new File(portPath), baudRate, 0);
			outputStream = serialPort.getOutputStream();
			opened = true;
		} catch (Exception e) {
			// Any failure leaves opened false and returns false.
			opened = false;
			b = false;
		}
		return b;
	}

	// 打印报表
	@Override
	public final boolean printReport(ArrayList items,
			StringBuilder sb) {
		boolean result = false;
		try {
			// Reuses the port from openPrinter when opened is true; the finally closes it anyway,
			// so the next report opens its own port.
			if (!opened) {
				serialPort = new SerialPort(new File(portPath), baudRate, 0);
				outputStream = serialPort.getOutputStream();
			}
			result = super.printReport(items, sb);
		} catch (Exception e) {
			// Errors are not thrown: the localized failure text plus the exception message is
			// appended to sb, and false is returned.
			String err = context.getString(R.string.PrinterBasePrintBillFailed);
			sb.append(err + e.getMessage());
		} finally {
			feedAndCut();
		}
		return result;
	}

	@Override
	public final void feedAndCut() {
		// Only closes the stream and port, sending no feed or cut bytes. The fields keep their old
		// objects, so a later call closes them again, with errors only logged.
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Exception e) {
				Log.d("关闭串口打印机异常", String.valueOf(e.getMessage()));
			}
		}
		if (serialPort != null) {
			try {
				serialPort.close();
			} catch (Exception e) {
				Log.d("关闭串口打印机异常", String.valueOf(e.getMessage()));
			}
		}
		opened = false;
		Log.d("SerialPortPrinter", "ClosePrinter");
	}

}
