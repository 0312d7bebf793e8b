/*
 * Static helpers for a POS terminal's attached hardware: a card reader, a second serial reader on
 * the same device node, a cash drawer and a buzzer. The card methods work only after
 * openRfCardReader has stored a reader. Until then they return false or null without logging.
 * hasLongflyLib gates the reader opening, the GPIO drawer pulse and the beep by checking for a
 * marker file on the system partition. The cash drawer first tries its own device node and falls
 * back to pulsing a GPIO line, and the beep pulses that same line.
 */
package com.taltetro.cloud.pos.print;

import android.util.Log;

import com.taltetro.cloud.mifare.MifareReader;
import com.taltetro.cloud.pos.serial.SerialCommander;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PrinterHardware {
	private static final String logTag = PrinterHardware.class.getSimpleName();
	/**
	 * Created once by openRfCardReader and kept for the life of the process; null means the reader
	 * was never opened or opening failed.
	 */
	private static MifareReader cardReader;

	// 校验密码
	public static boolean verifyPassword(byte[] key) {
		try {
			if (cardReader != null) {
				// Returns the reader's authenticate result; an IOException is logged and becomes
				// false.
				return cardReader.authenticate(key);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(logTag, "checkPassWord Error!");
		}
		return false;
	}

	// 读取RF信息
	public static boolean readSupportedCard(byte[] data) {
		try {
			if (cardReader != null) {
				// Passes the caller's bytes to the reader's writeData and returns its result.
				return cardReader.writeData(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(logTag, "readSupportedCard Error!");
		}
		return false;
	}

	public static String readCardNumber() {
		String number = null;
		try {
			if (cardReader != null) {
				// readCardNumber and readCardData both return readDeviceName's value, or null when
				// no reader is open or the call throws.
				number = cardReader.readDeviceName();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(logTag, "readSupportedCard Error!");
		}
		return number;
	}

	public static String readCardData() {
		String number = null;
		try {
			if (cardReader != null) {
				number = cardReader.readDeviceName();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(logTag, "readSupportedCard Error!");
		}
		return number;
	}

	// 发现支持的卡类型
	public static boolean reset() {
		try {
			if (cardReader != null) {
				// Delegates to the reader's reset; false when no reader is open.
				return cardReader.reset();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(logTag, "findSupportedCard Error!");
		}
		return false;
	}

	public static boolean checkPassword(byte[] key) {
		try {
			if (cardReader != null) {
				// Calls the reader's loadKey with the key, while verifyPassword calls
				// authenticate.
				return cardReader.loadKey(key);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(logTag, "checkPassWord Error!");
		}
		return false;
	}

	// 打开RF读卡器
	public static boolean openRfCardReader() {
		boolean result = false;
		// Without the marker file the method returns false and leaves cardReader untouched.
		if (hasLongflyLib()) {
			result = true;
			try {
				// An existing reader is reused, so later calls return true without reopening; the
				// reader talks to /dev/ttyACM0 at 115200 baud.
				if (PrinterHardware.cardReader == null) {
					PrinterHardware.cardReader = MifareReader
							.getInstance(new SerialPort(
									new File("/dev/ttyACM0"), 115200, 0));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(logTag, "openTBoxRFCardReader Error!");
				// Any exception while opening, not only IOException, is reported as false, and
				// cardReader stays null.
				result = false;
			}
		}
		return result;
	}

	public static SerialCommander ciCardReader;

	public static boolean openCiCardReader() {
		boolean result = false;
		if (hasLongflyLib()) {
			result = true;
			try {
				if (PrinterHardware.ciCardReader == null) {
					// Same device node as the card reader but at 9600 baud, cached the same way.
					PrinterHardware.ciCardReader = SerialCommander
							.getInstance(new SerialPort(
									new File("/dev/ttyACM0"), 9600, 0));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(logTag, "openTBoxCICardReader Error!");
				result = false;
			}
		}
		return result;
	}

	// 是否支持龙飞串口设备
	public static boolean hasLongflyLib() {
		try {
			// 判断是否以龙飞标识
			File f = new File("/system/lib/longfly");
			// f is never null after new, so only the existence check decides; any exception during
			// the check yields false.
			if (f != null && f.exists()) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	// 开启钱箱
	public static void openCashboxDevice() {
		FileOutputStream stream = null;
		try {
			// The single byte 0x31 written to /dev/cashbox triggers the drawer, and the beep runs
			// before the stream closes.
			byte[] cmd = { 0x31 };
			stream = new FileOutputStream(new File("/dev/cashbox"));
			stream.write(cmd);
			beep();
			stream.close();
		} catch (IOException e) {
			try {
				Log.v("打印机开启异常", String.valueOf(e.getMessage()));
				// On an IOException, such as the node being absent, the drawer is opened by the
				// GPIO pulse instead.
				openCashboxGpio();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	// 打卡钱箱GPIO口
	public static void openCashboxGpio() {
		if (hasLongflyLib()) {
			byte[] start = { 0x31 }; // 为1，打开GPIO口
			byte[] stop = { 0x30 }; // 为0，关闭GPIO口
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(new File(
						"/sys/class/gpio/gpio85/value"));
				// Holds the line high for 500 ms; the following write of 0x30 ends the pulse.
				stream.write(start);
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				stream.write(stop);
				stream.close();
			} catch (Exception e) {
				try {
					Log.v("打印机开启异常", String.valueOf(e.getMessage()));
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

	}

	// 蜂鸣
	public static void beep() {
		// Writes the same GPIO file as openCashboxGpio, with a 100 ms pulse.
		if (hasLongflyLib()) {
			byte[] startBeep = { 0x31 }; // 为1，开蜂鸣
			byte[] stopBeep = { 0x30 }; // 为0，关蜂鸣
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(new File(
						"/sys/class/gpio/gpio85/value"));
				stream.write(startBeep);
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				stream.write(stopBeep);
				stream.close();
			} catch (Exception e) {
				try {
					Log.v("Beep异常", String.valueOf(e.getMessage()));
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	// 蜂鸣
	public static void beepThrice() {
		// Three back-to-back 100 ms pulses with no gap between them, about 300 ms in total.
		for (int i = 0; i < 3; i++) {
			beep();
		}
	}

}
