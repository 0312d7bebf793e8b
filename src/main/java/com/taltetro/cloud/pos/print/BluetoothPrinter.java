/*
 * Coordinates a Bluetooth link to a paired device through a state value (none, listen, connecting,
 * connected) and worker threads. start() launches a ConnectThread for the selected device. On
 * success, connected() stops the connect and accept threads, starts one CommunicateThread and
 * marks the link connected. Each state change goes through setState2, which posts message 1 to the
 * UI handler; the workers also post message 2 for each scanned line and message 3 with a toast
 * when connecting fails. Methods that swap threads are synchronized on this object, and the
 * workers lock the same object.
 */
package com.taltetro.cloud.pos.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * 管理蓝牙连接的各个线程
 */
public final class BluetoothPrinter {
	public Context context;
	final BluetoothAdapter bluetoothAdapter;
    
    private CommunicateThread communicateThread;
    private BluetoothDevice selectedDevice;
    /**
     * Holds the bonded devices in the order the adapter returned them; the indexes used by
     * selectDevice and getDeviceNames refer to this list.
     */
    private ArrayList arraListOfDevices;
    
    /**
     * Written under this object's lock; AcceptThread reads it when deciding whether to hand over a
     * socket or drop it.
     */
    int state;
    
    ConnectThread connectThread;
    private AcceptThread acceptThread;
    Handler handler;
    /**
     * The standard Bluetooth Serial Port Profile UUID, used both for outgoing sockets and for the
     * listening server socket.
     */
    final static UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    public BluetoothPrinter(Context context, Handler handler) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        state = STATE_NONE;
        this.handler = handler;
        this.context = context;
        arraListOfDevices = new ArrayList();
        // Without a Bluetooth adapter the list stays empty, so getDeviceNames returns an empty
        // array.
        if (bluetoothAdapter != null) {
        	// 获取已配对的device
        	Set pairedDevices = bluetoothAdapter.getBondedDevices();
        	if (pairedDevices != null) {
        		Iterator iterator = pairedDevices.iterator();
        		while (iterator.hasNext()) {
        			arraListOfDevices.add((BluetoothDevice) iterator.next());
        		}
        	}        	
        }
    }

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/* Set the current state of the connection */
	final synchronized void setState2(int state) {
        Log.d("BluetoothCommunication", "setState() " + this.state + " -> " + state);
        this.state = state;

        // 通知更新UI的handler状态的改变
        handler.obtainMessage(1,state,-1).sendToTarget();
    }
	
	/* Return the current state of the connection */
    public final synchronized int getState() {
        return state;
    }
	
	/* Select device of the mobile, from all the devices previously paired*/
	public final void selectDevice(int itemPosition){
		// The position must be a valid index into the bonded-device list, otherwise ArrayList.get
		// throws.
		selectedDevice = (BluetoothDevice) arraListOfDevices.get(itemPosition);
	}
	
	public final void setSelectedDevice(BluetoothDevice selectedDevice)
	{
		this.selectedDevice = selectedDevice;
	}
	
	
    /**
     * 启动相应的线程，通信连接成功
     */
    public final synchronized void connected(BluetoothSocket bluetoothSocket) {
        Log.d("BluetoothCommunication", "connected is called");

        if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        if (acceptThread != null) {acceptThread.cancel(); acceptThread = null;}
        // An existing CommunicateThread is kept, so a second connected() call starts no second
        // reader and does not use the new socket.
        if (communicateThread == null) {
            communicateThread = new CommunicateThread(this, bluetoothSocket);
            communicateThread.start();
        }

        setState2(STATE_CONNECTED);
    }
	
	/* Write out through a bluetooth socket */
	public final void write(byte[] out) {
        CommunicateThread r;

        synchronized (this) {
            // Only the reference is taken under the lock, so a slow socket write does not block
            // state changes; the write goes to whichever thread was current at that moment.
            r = communicateThread;
        }
        // Perform the write unsynchronized
        r.write(out);
    }
	
	/**
     * 取消现有线程，启动ConnectThread连接选中的设备
     */
    public final synchronized void start() {
        Log.d("BluetoothCommunication", "start");

        if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        if (communicateThread != null) {communicateThread.cancel(); communicateThread = null;}
        // The state is set before the thread starts, so callers see connecting at once. The null
        // check below always passes, because connectThread was cleared two lines earlier.
        setState2(STATE_CONNECTING);
        if (connectThread == null) {
            connectThread = new ConnectThread(this, selectedDevice);
            connectThread.start();
        }			
    }
	
	/**
     * 结束所有线程
     */
    public final synchronized void stop() {
        Log.d("BluetoothCommunication", "stop");

        if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        if (communicateThread != null) {communicateThread.cancel(); communicateThread = null;}
        if (acceptThread != null) {acceptThread.cancel(); acceptThread = null;}
        setState2(STATE_NONE);
    }

	/* Get the names of all the devices paired previously*/
	public final String[] getDeviceNames(){
		// Names come out in list order, so index i here matches selectDevice(i).
		String[] names = new String[arraListOfDevices.size()];
		for(int i = 0; i<arraListOfDevices.size();i++)
			names[i] = ((BluetoothDevice)arraListOfDevices.get(i)).getName();
		return names;
	}
	
	/* Return the selected device*/
	public final BluetoothDevice getSelectedDevice(){
		return selectedDevice;
	}
}
