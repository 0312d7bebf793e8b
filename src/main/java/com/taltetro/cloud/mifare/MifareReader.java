package com.taltetro.cloud.mifare;

import com.taltetro.cloud.pos.print.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * RF (Mifare) card reader on a serial port, as PrinterHardware drives it: one shared instance,
 * each call writes one command frame and reads one reply. A frame is ESC 0x10, the command, the
 * payload length (two bytes), the payload and the 16-bit sum of the bytes before it, as
 * pos.serial.SerialCommander frames its commands. A reply repeats ESC 0x10 and the command, then
 * a status byte (0 = done) and the data: the 16-byte block for a read, none otherwise.
 */
public final class MifareReader {
	private static MifareReader instance;
	private final OutputStream out;
	private final InputStream in;

	static final int CMD_RESET = 0x20;
	static final int CMD_LOAD_KEY = 0x21;
	static final int CMD_AUTHENTICATE = 0x22;
	static final int CMD_READ = 0x23;
	static final int CMD_WRITE = 0x24;

	private MifareReader(SerialPort port) {
		this.out = port.getOutputStream();
		this.in = port.getInputStream();
	}

	/** Only the port of the first call is kept. */
	public static MifareReader getInstance(SerialPort port) {
		if (instance == null)
			instance = new MifareReader(port);
		return instance;
	}

	/** Finds a card in the field. */
	public boolean reset() throws IOException {
		return command(CMD_RESET, new byte[0]) != null;
	}

	/** Loads the six-byte key into the reader. */
	public boolean loadKey(byte[] key) throws IOException {
		return command(CMD_LOAD_KEY, key) != null;
	}

	/** Authenticates the card's data sector with the key. */
	public boolean authenticate(byte[] key) throws IOException {
		return command(CMD_AUTHENTICATE, key) != null;
	}

	/** Writes the data block. */
	public boolean writeData(byte[] data) throws IOException {
		return command(CMD_WRITE, data) != null;
	}

	/** Reads the data block as text, without trailing zero bytes; null if the card gives none. */
	public String readDeviceName() throws IOException {
		byte[] data = command(CMD_READ, new byte[0]);
		if (data == null)
			return null;
		int len = data.length;
		while (len > 0 && data[len - 1] == 0)
			len--;
		return new String(data, 0, len, "US-ASCII").trim();
	}

	/** Sends one frame; returns the reply data, or null when the reader reports a failure. */
	private byte[] command(int cmd, byte[] payload) throws IOException {
		byte[] frame = new byte[payload.length + 7];
		frame[0] = 0x1B;
		frame[1] = 0x10;
		frame[2] = (byte) cmd;
		frame[3] = (byte) (payload.length >> 8);
		frame[4] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 5, payload.length);
		int cs = 0;
		for (int i = 0; i < payload.length + 5; i++)
			cs += frame[i] & 0xFF;
		frame[payload.length + 5] = (byte) (cs >> 8);
		frame[payload.length + 6] = (byte) cs;
		out.write(frame);
		out.flush();

		byte[] reply = new byte[64];
		int n = 0;
		int want = 4;
		// The reply may come in pieces: read until its header is in, and after a good read command
		// the 16-byte block too.
		while (n < want) {
			int r = in.read(reply, n, reply.length - n);
			if (r < 0)
				break;
			n += r;
			if (n >= 4 && cmd == CMD_READ && reply[3] == 0)
				want = 20;
		}
		if (n < 4 || reply[0] != 0x1B || reply[1] != 0x10 || (reply[2] & 0xFF) != cmd || reply[3] != 0)
			return null;
		byte[] data = new byte[n - 4];
		System.arraycopy(reply, 4, data, 0, data.length);
		return data;
	}
}
