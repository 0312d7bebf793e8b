/*
 * Lets the operator pick a serial device and a baud rate for a customer display, opens that port
 * and binds five buttons that send command bytes to it. onCreate fills both spinners, attaches the
 * listeners and calls refreshItems once. refreshItems closes any open port and reopens one from
 * firstSelection and secondSelection. The shared state is out: it is null while no port is open,
 * sendCommand returns early on null, and the command buttons are enabled only while it is
 * non-null. onDestroy closes the port.
 */
package com.taltetro.cloud.dispaly;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.taltetro.cloud.pos.print.PortEnumerator;
import com.taltetro.cloud.pos.print.SerialPort;
import com.taltetro.cloud.rpos.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 卡线客显测试：选串口和波特率，按钮向客显发送价格、灯位和换页命令
 */
public class KexianActivity extends Activity {
	/**
	 * refreshItems parses the chosen entry with Integer.parseInt, so each entry must be a plain
	 * decimal number.
	 */
	static final String[] BAUD_RATES = { "2400", "4800", "9600", "19200", "38400", "115200" };

	/** 命令缓冲，各按钮改写前 11 字节后发送 */
	byte[] buffer = new byte[32];
	/**
	 * Null while no port is open or after opening fails; the command buttons follow this value.
	 */
	OutputStream out;
	/**
	 * Index into ports. The default 0 selects the first listed device.
	 */
	int firstSelection;
	/**
	 * Index into BAUD_RATES. The default 0 selects 2400.
	 */
	int secondSelection;
	private String[] ports;
	private SerialPort serialPort;
	private Button[] commandButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kexian);
		ports = new PortEnumerator().listDevicePaths();

		Spinner portSpinner = (Spinner) findViewById(R.id.spinnerPort);
		portSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ports));
		Spinner baudSpinner = (Spinner) findViewById(R.id.spinnerBaud);
		baudSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, BAUD_RATES));
		portSpinner.setOnItemSelectedListener(new FirstSelectListener(this));
		baudSpinner.setOnItemSelectedListener(new SecondSelectListener(this));

		// The array order matters: indices 0 to 4 get their listeners below, and refreshItems
		// enables or disables all of them together.
		commandButtons = new Button[] { (Button) findViewById(R.id.buttonPrice121), (Button) findViewById(R.id.buttonPrice236),
				(Button) findViewById(R.id.buttonPrice50), (Button) findViewById(R.id.buttonChange264),
				(Button) findViewById(R.id.buttonFormFeed) };
		commandButtons[0].setOnClickListener(new KexianPrice121Listener(this));
		commandButtons[1].setOnClickListener(new KexianPrice236Listener(this));
		commandButtons[2].setOnClickListener(new KexianPrice50Listener(this));
		commandButtons[3].setOnClickListener(new PrinterCommandListener(this));
		commandButtons[4].setOnClickListener(new FormFeedListener(this));
		findViewById(R.id.buttonClose).setOnClickListener(new CloseActivityListener(this));
		// Opens the default selections at once, so the buttons start enabled when the first device
		// opens.
		refreshItems();
	}

	/**
	 * 按当前选中的串口和波特率重新打开客显串口；打不开时命令按钮不可用
	 */
	void refreshItems() {
		// Closing first sets out to null, so a failed open below leaves the buttons disabled.
		closePort();
		// With an empty device list, index 0 fails this test and nothing is opened.
		if (firstSelection < ports.length) {
			try {
				serialPort = new SerialPort(new File(ports[firstSelection]),
						Integer.parseInt(BAUD_RATES[secondSelection]), 0);
				out = serialPort.getOutputStream();
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.KexianOpenPortFailed) + ports[firstSelection], Toast.LENGTH_SHORT).show();
			}
		}
		for (Button button : commandButtons) {
			button.setEnabled(out != null);
		}
	}

	/**
	 * 初始化客显 (ESC @)，清除显示
	 */
	void sendCommand() {
		if (out == null)
			return;
		buffer[0] = 0x1B;
		buffer[1] = 0x40;
		try {
			// Only the first two bytes are written; the rest of buffer is left as it was.
			out.write(buffer, 0, 2);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closePort() {
		// Cleared before the port closes, so later sends see no stream and return.
		out = null;
		if (serialPort != null) {
			serialPort.Close();
			serialPort = null;
		}
	}

	@Override
	protected void onDestroy() {
		closePort();
		super.onDestroy();
	}
}
