/*
 * Opens a serial device through the native JniSerial library and exposes it as a pair of Java
 * streams over one file descriptor. If the device node is not readable and writable, the
 * constructor first runs chmod through su, and throws SecurityException unless access is granted
 * afterwards. Close shuts both streams and then the native side. The library is loaded when the
 * class is first loaded.
 */
package com.taltetro.cloud.pos.print;

import android.util.Log;

import com.taltetro.cloud.pos.model.PosDatabase;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPort {
	
	private static final String TAG = "SerialPort";

	private FileDescriptor mFd;
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {

		/* Check access permission */
		if (!device.canRead() || !device.canWrite()) {
			try {

				String strLocalProcess = "";
				String strChmod = "";
				
				// The system parameter picks both the su binary and the mode: "1" uses su with
				// 666, and any other value, including the default "0", uses /system/bin/su with
				// 777.
				if("1".equals(PosDatabase.getSysParm("iszsrt", "0")))
				{
					strLocalProcess = "su";
					strChmod = "chmod 666 ";
				}		
				else
				{
					strLocalProcess = "/system/bin/su";
					strChmod = "chmod 777 ";
				}	
				Log.i(TAG, "strLocalProcess=" + strLocalProcess);
				
				/* Missing read/write permission, trying to chmod the file */
				Process su;
				su = Runtime.getRuntime().exec(strLocalProcess);
				// The chmod line is written to the shell's stdin, followed by exit, so waitFor
				// returns once the shell finishes.
				String cmd = strChmod + device.getAbsolutePath() + "\n"
						+ "exit\n";
				su.getOutputStream().write(cmd.getBytes());
				// A non-zero exit code, or a node that is still not readable and writable, counts
				// as refused access.
				if ((su.waitFor() != 0) || !device.canRead()
						|| !device.canWrite()) {
					throw new SecurityException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including an IOException from exec, surfaces as a bare
				// SecurityException, and the cause is only printed.
				throw new SecurityException();
			}
		}

		mFd = open(device.getAbsolutePath(), baudrate, flags);
		// A null descriptor from the native open becomes an IOException, so a constructed
		// SerialPort always has both streams.
		if (mFd == null) {
			Log.e(TAG, "native open returns null");
			throw new IOException();
		}
		mFileInputStream = new FileInputStream(mFd);
		mFileOutputStream = new FileOutputStream(mFd);
	}

	public FileInputStream getInputStream() {
		return mFileInputStream;
	}
	
	
	public FileOutputStream getOutputStream() {
		return mFileOutputStream;
	}
	
	
	public void Close() {
	
		// The fields are nulled even when closing fails, so a second Close skips the streams and
		// only repeats the native close.
		if(mFileInputStream != null){
			try {
				mFileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				mFileInputStream = null;
			}	
		}
		
		if(mFileOutputStream != null){
			try {
				mFileOutputStream.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			finally{
				mFileOutputStream = null;
			}
		}
		
		try {
		
			// Exceptions from the native close are printed, not rethrown.
			close();
		} catch (Exception e) {
		
			e.printStackTrace();
		}
	}
	
	public native void close();
	public native int IOCTLVIB(int i);
	private static native FileDescriptor open(String path, int baudrate, int flags);

	// load lib
	static 
	{
		System.loadLibrary("JniSerial");
	}

}
