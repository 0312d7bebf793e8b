/*
 * Drives a USB printer through Android's USB host API. Setup runs findDevice to match the vendor
 * and product ids, sendInitCommand to take interface 0, findEndpoints to pick the bulk endpoints,
 * and makeDividerLine to open a connection or ask the user for permission. writeBytes sends
 * through the bulk OUT endpoint of the open connection, feedAndCut closes it, and openPrinter
 * repeats the whole setup. The Handler constructor only looks up the device, and loadSettings
 * later reports RESULT_OK or RESULT_FAIL through that handler.
 */
package com.taltetro.cloud.pos.print;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.taltetro.cloud.pos.util.LogUtil;

import java.util.HashMap;

public final class UsbPrinter extends PrintFunc {
	// 参数
	private UsbDeviceConnection connection;
	private UsbEndpoint bulkEndpointIn;
	private UsbEndpoint bulkEndpointOut;
	private UsbDevice device;
	Handler handler;
	/**
	 * Message codes that loadSettings sends to handler.
	 */
	public static final int RESULT_FAIL = 1002;
	public static final int RESULT_OK = 1001;
	private Context context2;
	String logTag = "USBPrinter";
	private boolean pending = false;
	/**
	 * Set when makeDividerLine has to ask for permission instead of connecting.
	 */
	public boolean waitingPermission = false;

	private UsbManager usbManager;

	private int vendorId;
	private int productId;
	UsbInterface usbInterface;

	/**
	 * productId comes before vendorId in the parameter list.
	 */
	public UsbPrinter(Context context, int productId, int vendorId) {
		super(context);
		this.usbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		this.vendorId = vendorId;
		this.productId = productId;
		this.context2 = context;
		this.findDevice(usbManager);
		this.sendInitCommand();
		if (usbInterface != null) {
			// 查找出接口列表中的长地址接口和长输出端点
			this.findEndpoints(usbInterface);
			// 申请连接
			makeDividerLine();
		}
	}

	/**
	 * This constructor skips sendInitCommand, so usbInterface is still null here and no endpoint
	 * lookup or connection happens until openPrinter.
	 */
	public UsbPrinter(Context context, int productId, int vendorId,
			Handler handler) {
		super(context);
		this.usbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		this.context2 = context;
		this.handler = handler;
		this.vendorId = vendorId;
		this.productId = productId;
		this.findDevice(usbManager);
		if (usbInterface != null) {
			// 查找出接口列表中的长地址接口和长输出端点
			this.findEndpoints(usbInterface);
			// 申请连接
			makeDividerLine();
		}
	}

	/**
	 * 在device list里找到指定的USB设备
	 * 
	 * @param usbManager
	 */
	private void findDevice(UsbManager usbManager) {
		if (usbManager == null) {
			LogUtil.info("创建UsbManager失败，请重新启动应用！");
			return;
		}
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

		// When no device matches, this.device keeps what an earlier lookup found; if several
		// match, the last one in iteration order wins.
		if (!deviceList.isEmpty()) {
			System.out.println("deviceList is not null!");
			// 在连接列表里发现了设备
			for (UsbDevice device : deviceList.values()) {
				int deviceVendorId = device.getVendorId();
				int deviceProductId = device.getProductId();
				// 按vid、pid匹配指定设备
				if (productId == deviceProductId && vendorId == deviceVendorId) {
					this.device = device;
					LogUtil.info(logTag + "DeviceInfo: " + device.getVendorId()
							+ " , " + device.getProductId());
				}
			}
		}
	}

	/**
	 * 从找到的USB设备里，遍历它所有的端点，找到其中的长地址接口和长输出端点
	 * 
	 * @param usbInterface
	 */
	private void findEndpoints(UsbInterface usbInterface) {
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint uep = usbInterface.getEndpoint(i);
			// Only bulk endpoints count. Any bulk endpoint that is not OUT is taken as IN, and a
			// later endpoint of the same direction replaces an earlier one.
			if (uep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (uep.getDirection() == UsbConstants.USB_DIR_OUT) {
					this.bulkEndpointOut = uep;
					LogUtil.info("Find the BulkEndpointOut,index:" + i
							+ ",使用端点号：" + bulkEndpointOut.getEndpointNumber());
				} else {
					this.bulkEndpointIn = uep;
					LogUtil.info("Find the BulkEndpointIn:index:" + i
							+ ",使用端点号：" + bulkEndpointIn.getEndpointNumber());
				}
			}
		}
	}

	private void sendInitCommand() {
		if (this.device != null) {
			Log.d(logTag,
					"interfaceCounts : " + device.getInterfaceCount());
			// Sends nothing to the device: it only stores interface 0 as usbInterface and ignores
			// the rest.
			for (int ii = 0; ii < device.getInterfaceCount(); ii++) {
				UsbInterface intf = device.getInterface(ii);
				if (ii == 0) {
					usbInterface = intf;
					LogUtil.info("成功获得设备接口:" + usbInterface.getId());
				}
			}
		} else {
			LogUtil.info("设备为空！");
		}
	}

	private void makeDividerLine() {
		// With permission the connection opens at once. Otherwise the call returns without a
		// connection, and permissionReceiver, registered again on each such call, handles the
		// user's answer.
		if (this.usbManager.hasPermission(device)) {
			this.openConnection(usbInterface);
		} else {
			// 没有权限，询问用户是否授予权限
			waitingPermission = true;
			PendingIntent intent = PendingIntent.getBroadcast(context2, 0,
					new Intent("com.android.example.USB_PERMISSION"), 0);
			// 注册广播接收者
			IntentFilter usbFilter = new IntentFilter(
					"com.android.example.USB_PERMISSION");
			context2.registerReceiver(permissionReceiver, usbFilter);
			// 向系统发起申请获取权限
			usbManager.requestPermission(device, intent);
		}
	}

	final BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(
			this);

	@Override
	protected final void writeBytes(byte[] bytes) {
		// A timeout of 0 makes bulkTransfer wait indefinitely. A negative result throws, so the
		// caller is told.
		int result = connection.bulkTransfer(bulkEndpointOut, bytes,
				bytes.length, 0);
		if (result < 0)
			throw new IllegalStateException(logTag + "发送数据失败");
		else
			LogUtil.info(logTag + "发送数据成功");
	}

	@Override
	protected final boolean openPrinter() {
		// Closes the previous connection before rediscovery. It returns true only when a
		// connection is open; false when it did not open or permission is still pending.
		this.feedAndCut();
		this.findDevice(this.usbManager);
		this.sendInitCommand();
		if (usbInterface != null) {
			// 查找出接口列表中的长地址接口和长输出端点
			this.findEndpoints(usbInterface);
			// 申请连接
			makeDividerLine();
		}
		return this.connection != null;
	}

	/**
	 * 打开设备连接
	 * 
	 * @param usbInterface
	 */
	public final boolean openConnection(UsbInterface usbInterface) {
		if (usbInterface != null) {
			UsbDeviceConnection connection = null;
			// Needs permission first; without it, or without an interface, the method returns
			// false.
			if (usbManager.hasPermission(device)) {
				connection = usbManager.openDevice(device);
			}
			if (connection != null) {
				// force true lets the claim detach a kernel driver bound to the interface; if the
				// claim fails, the new connection is closed and this.connection is left as it was.
				if (connection.claimInterface(usbInterface, true)) {
					this.connection = connection;
					if (this.connection != null)
						LogUtil.info("open设备成功！");
					String serialNumber = connection.getSerial();
					System.out.println("设备serial number：" + serialNumber);
					return true;
				} else {
					LogUtil.info("无法打开连接通道。");
					connection.close();
					return false;
				}
			} else
				return false;
		} else
			return false;
	}

	@Override
	protected final void feedAndCut() {
		// Only closes the connection and clears the field, and sends no feed or cut bytes.
		if (this.connection != null) {
			this.connection.close();
			this.connection = null;
		}
	}

	// 加载设置
	public final void loadSettings() {

		if (this.device == null) {
			handler.sendEmptyMessage(RESULT_FAIL);
		} else {
			// Without permission it registers the receiver and requests permission, sending no
			// message here; with permission it sends RESULT_OK without opening a connection.
			if (this.usbManager.hasPermission(device) == false) {
				PendingIntent intent = PendingIntent.getBroadcast(context2, 0,
						new Intent("com.android.example.USB_PERMISSION"), 0);
				// 注册广播接收者
				IntentFilter usbFilter = new IntentFilter(
						"com.android.example.USB_PERMISSION");
				context2.registerReceiver(permissionReceiver, usbFilter);
				// 向系统发起申请获取权限
				usbManager.requestPermission(device, intent);
			} else {
				handler.sendEmptyMessage(RESULT_OK);
			}
		}
	}

	public final Boolean cutPaper() {
		// Only reports whether an interface was found; no bytes are sent to the printer.
		if (this.usbInterface == null)
			return false;
		return true;
	}

}
