/*
 * Makes an outgoing RFCOMM connection to the given device on the serial-port UUID, retrying until
 * it succeeds or the attempts run out. On success it hands the socket to
 * BluetoothPrinter.connected. On failure it resets the printer state to none and posts message 3
 * with a toast text in its data bundle.
 */
package com.taltetro.cloud.pos.print;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

final class ConnectThread extends Thread {
	private final BluetoothSocket socket;
	private final BluetoothDevice device;
	final BluetoothPrinter communication;

	public ConnectThread(BluetoothPrinter comm,BluetoothDevice dev) {
		communication=comm;
		device = dev;
		BluetoothSocket tmp = null;

		//通过UUID得到一个BluetoothSocket
        try {            
            tmp = dev.createRfcommSocketToServiceRecord(BluetoothPrinter.SPP_UUID);
            } catch (IOException e) {
            	Log.v("connect socket create() failed", String.valueOf(e.getMessage()));
            }
		socket = tmp;
	}

	/* Will cancel an in-progress connection, and close the socket */
	public final void cancel() {
		try {
			socket.close();
		} catch (IOException ex) {
			Log.v("BluetoothCommunication", "close of connect socket failed");
		}
	}

	@Override
	public final void run() {
		Log.i("BluetoothCommunication", "BEGIN mConnectThread");

		// 取消扫描，以便更快地连接
		communication.bluetoothAdapter.cancelDiscovery();

    	//阻塞尝试，直到连接成功，最多重试100次
		int count = 100;
    	boolean connectedSuccess = false;
		// count starts at 100 and each failure lowers it by one, so the loop makes up to 101
		// attempts and stops once count reaches -1.
		while(!connectedSuccess && count>=0){
			try {
				socket.connect();
				connectedSuccess = true;
				break;
			} catch (IOException ex) {
				count--;
				continue;
			}
		}

		//全部尝试都没成功
		if(!connectedSuccess){
			// Back to STATE_NONE, so the next print connects again.
			synchronized (communication) {if (communication.connectThread == this) {communication.connectThread = null; communication.setState2(BluetoothPrinter.STATE_NONE);}}
			Message msg = communication.handler.obtainMessage(3);
			Bundle data = new Bundle();
			data.putString("toast", "未能连接上蓝牙设备，请确认相应的蓝牙设备已经开启后，重试！");
			msg.setData(data);
			communication.handler.sendMessage(msg);
			return;
		}
		
		// Clearing the reference first keeps connected() from calling cancel() on this thread,
		// which would close the socket that just connected.
		synchronized (communication) {if (communication.connectThread == this) communication.connectThread = null;}
		Log.v("蓝牙连接成功","蓝牙连接成功");
		communication.connected(socket);
	}
}
