/*
 * Builds three command buffers from fixed strings and passes them to reads on the /dev/ctrl_gpio
 * device node in the order 1, 2, 3, 1. It returns false if any IOException occurs and true
 * otherwise.
 */
package com.taltetro.cloud.pos.print;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class GpioControl {

	/**
	 * 通过 /dev/ctrl_gpio 切换 UART7 模块
	 * @return 切换成功返回 true，出现异常返回 false
	 */
	public static boolean switchUartModule(){
		
		//变量申明
		byte[] cmd1;
		byte[] cmd2;
		byte[] cmd3;
		try{
			FileInputStream mFileInputStream;
			cmd1 = "00UART7_EN".getBytes();
			cmd2 = "00UART7_SEL00".getBytes();
			cmd3 = "00UART7_SEL10".getBytes();
			
			// cmd2's second byte becomes '1', while cmd3's stays '0'.
			cmd2 [1] = '1';
			cmd3 [1] = '0';
			// Each of these strings is 13 characters long, so index 12, the last byte, is set to
			// zero.
			cmd2["00UART7_SEL00".length()-1] = 0;
			cmd3["00UART7_SEL10".length()-1] = 0;
			
			mFileInputStream = new FileInputStream(new File("/dev/ctrl_gpio"));
			mFileInputStream.read(cmd1);
			mFileInputStream.read(cmd2);
			mFileInputStream.read(cmd3);
			mFileInputStream.read(cmd1);
			mFileInputStream.close();
			
		}catch (IOException e) {
			Log.v("模块切换异常", "异常:" + e.getMessage());
			return false;
		}
		
		return true;
		
	}
}
