package com.taltetro.cloud.posindisplay;

import android.util.Log;

import com.quarovel.device.CustomerDisplay;
import com.taltetro.cloud.pos.posmain.InputType;

/**
 * 客显工具类
 * 
 *         步骤：
 *         1、打开客显
 *         2、文本对齐格式
 *         3、显示信息
 *         4、清除信息
 */
public final class PosinDisplayUtil {
	public final static String TAG = "PosinDisplay";
	private static CustomerDisplay mDisplay = null;
	private static String mLedPort = null;
	
	/** 打开客显 */
	private static boolean open() {
		// The instance is cached in a static field; a failed creation returns false and is retried
		// on the next call.
		if (mDisplay == null) {
			try {
				mDisplay = CustomerDisplay.newInstance();
			} catch (Throwable e) {
				Log.v(TAG, String.valueOf(e.getMessage()));
				return false;
			} 
		}
		return true;
	}

	/**
	 * 文本左侧补空格对齐
	 * 
	 * @param text				文本内容
	 * @param width				文本长度
	 * 
	 * @return 对齐后的文本内容
	 * 
	 */
	public static String padLeft(String text, int width) {
		// Example: padLeft("12", 5) returns three spaces followed by "12"; text at or beyond width
		// is returned unchanged.
		if(text.length() < width) {
			StringBuffer result = new StringBuffer();
			for(int i = width - text.length(); i > 0; i--)
				result.append(' ');
			return result.append(text).toString();
		}
		return text;
	}

	/**
	 * 显示客显信息
	 * 
	 * @param inputType				收银模式
	 * 
	 * 步骤：
	 * 1、客显信息写入
	 * 2、文本对齐格式
	 * 
	 */
	public static void display(InputType inputType, String price, String ledPort) {
		if (open()){
			mLedPort = ledPort;
			ledClear();
			
			if (inputType == InputType.PAY || inputType == InputType.PLU){
				ledDisplayTotal(price);
			}

			if (inputType == InputType.CHG){
				ledDisplayChange(price);
			}

			mDisplay.setCursorPos(3, 0);
			// The greeting already has eight characters, more than width 4, so padLeft returns it
			// unchanged.
			mDisplay.write(padLeft("    欢迎光临", 4));
		}
	}
	
	/** 清除客显信息 */
	public static void ledClear(){	
		LedSerialDisplay led = null;
		try {
			led = new LedSerialDisplay(mLedPort);
			led.clear();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// led stays null when the constructor threw, so close is skipped.
			if (led != null)
				led.close();
		}
	}

	/** 显示应找零 */
	public static void ledDisplayChange(String cent) {
		LedSerialDisplay led = null;
		try {
			led = new LedSerialDisplay(mLedPort);
			led.showLine4(cent);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (led != null)
				led.close();
		}
	}
	
	/** 显示总计金额 */
	public static void ledDisplayTotal(String price) {
		LedSerialDisplay led = null;
		try {
			led = new LedSerialDisplay(mLedPort);
			led.showLine2(price);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (led != null)
				led.close();
		}
	}
	
	/** 显示支付金额 */
	public final void ledDisplayPayment(String pay) {
		LedSerialDisplay led = null;
		try {
			led = new LedSerialDisplay(mLedPort);
			led.showLine3(pay);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (led != null)
				led.close();
		}
	}

	/** 显示价格 */
	public final void ledDisplayPrice(String price) {
		LedSerialDisplay led = null;
		try {
			led = new LedSerialDisplay(mLedPort);
			led.showLine1(price);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (led != null)
				led.close();
		}
	}

}
