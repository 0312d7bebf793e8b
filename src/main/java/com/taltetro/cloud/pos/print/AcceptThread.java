/*
 * Waits on a listening Bluetooth RFCOMM server socket for one incoming connection and hands it to
 * the shared BluetoothPrinter. The constructor opens the listener through the printer's adapter
 * with the serial-port UUID. run blocks in accept, then, holding the printer's lock, either passes
 * the socket to connected() or closes it, depending on the printer state. cancel closes the
 * listener, so a blocked accept fails and run ends.
 */
package com.taltetro.cloud.pos.print;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

final class AcceptThread extends Thread {

	BluetoothPrinter communication;
	
	private BluetoothServerSocket serverSocket;

	AcceptThread(BluetoothPrinter comm) {
		communication = comm;
		// If listening fails, serverSocket stays null.
		try {
			serverSocket = comm.bluetoothAdapter.listenUsingRfcommWithServiceRecord("BluetoothCommunication",
					BluetoothPrinter.SPP_UUID);
		} catch (IOException ex) {
			Log.e("BluetoothCommunication", "listen() failed", ex);
		}
	}

	public final void cancel() {
		Log.d("BluetoothCommunication", "Socket cancel " + this);
		try {
			// 关闭server sockets
			serverSocket.close();
		}
		catch (IOException ex) {
			Log.e("BluetoothCommunication", "Socket close() of server failed", ex);
		}
	}
	
	@Override
	public final void run() {
		Log.d("BluetoothCommunication", "Socket Begin mAcceptThread");
		BluetoothSocket bluetoothSocket = null;
		//未连接时等待接入，接受一个连接后结束
		while (communication.state != BluetoothPrinter.STATE_CONNECTED) 
		{
			try {
				// A null socket or an IOException, which a cancel() during accept causes, ends the
				// thread without changing the printer state.
				bluetoothSocket = serverSocket.accept();
				if(bluetoothSocket == null)
					break;
			} catch (IOException ex) {
				break;
			}

			// The socket is handed over only while listening or connecting. In any other state it
			// is closed.
			synchronized (communication) {
				switch (communication.state) {
				case BluetoothPrinter.STATE_LISTEN:
				case BluetoothPrinter.STATE_CONNECTING:
					bluetoothSocket.getRemoteDevice();
					communication.connected(bluetoothSocket);
					break;
				default:
					try {
						bluetoothSocket.close();
					} catch (IOException ex) {
						Log.e("BluetoothCommunication", "Could not close unwanted socket", ex);
					}
					break;
				}
			}
			break;
		}
		Log.i("BluetoothCommunication", "END mAcceptThread");
	}
}
