/*
 * Owns the socket of an established Bluetooth link. write sends print data through it, while run
 * reads incoming text line by line and posts each line to the printer's handler as message 2. A
 * failed write or a failed read sets the printer state to none, which BluetoothPrinter2 checks
 * before printing. cancel closes the socket, which also ends a read that is blocked in run.
 */
package com.taltetro.cloud.pos.print;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

final class CommunicateThread extends Thread {

	private final BluetoothSocket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;
	final BluetoothPrinter communication;

	public CommunicateThread(BluetoothPrinter c,BluetoothSocket bluetoothSocket) {
		communication=c;
		socket = bluetoothSocket;
		OutputStream tmpOut = null;
		InputStream tmpIn = null;

		try {
			//从BluetoothSocket中获取输入输出流
			tmpOut = socket.getOutputStream();
			tmpIn = socket.getInputStream();
		} catch (IOException ex) {
			Log.e("BluetoothCommunication", "sockets not created", ex);
		}

		inputStream = tmpIn;
		outputStream = tmpOut;
	}

	/** Will cancel the running thread and close the socket */
	public final void cancel() {
		try {
			socket.close();
		} catch (IOException ex) {
			Log.e("BluetoothCommunication", "close() of connect socket failed", ex);
		}
	}

	/** Send bytes through the bluetooth connection */
	public final void write(byte[] bytesToWrite) {
		try {
			outputStream.write(bytesToWrite);
		} catch (IOException ex) {
			Log.e("BluetoothCommunication", "send2printer failed", ex);
			// Marking the link dead here makes the next printBill or printReport report failure
			// instead of writing again.
			communication.setState2(BluetoothPrinter.STATE_NONE);
		}
	}

	/** Reads scanned codes line by line and passes them to the handler */
	@Override
	public final void run() {
		Log.i("BluetoothCommunication", "Begin CommunicateThread");
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		while (true) {
			try {
				// BufferedReader splits lines on newline or carriage return and decodes the bytes
				// with the platform default charset.
				String scan_code = bufferedReader.readLine();
				// The end of the stream is a disconnect too.
				if (scan_code == null)
					throw new IOException("end of stream");
				Log.v("扫描码",scan_code);
				// Message 2 carries the scanned text in obj, with arg1 and arg2 set to zero.
				communication.handler.obtainMessage(2,
						0,
						0,
						scan_code).sendToTarget();
			} catch (IOException e) {
				Log.v("BluetoothCommunication", "recv socket disconnected");
				communication.setState2(BluetoothPrinter.STATE_NONE);
				break;
			}
		}
	}
}
