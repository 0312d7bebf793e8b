/*
 * Wraps a TCP socket to a network printer. connect opens it, send writes bytes and flushes, and
 * disconnect closes the stream and socket. send expects connect to have succeeded first.
 */
package com.taltetro.cloud.pos.print;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class SocketPrinterConnection {
	private Socket socket = null;
	private OutputStream outputStream = null;
	public final int bufferSize = 1024;

	public final void disconnect() {
		// Does nothing unless both fields are set; they are not cleared afterwards.
		if (this.outputStream == null || this.socket == null) {
			return;
		}
		try {
			this.outputStream.close();
		} catch (Exception e) {
			Log.v("Exception", "close", e);
		}
		try {
			this.socket.close();
		} catch (Exception e) {
			Log.v("Exception", "close", e);
		}
		Log.v("TAG", "disconnected To Server!");
	}

	public final boolean connect(String ip, String port) throws Exception {
		// Parsed outside the try, so a non-numeric port throws NumberFormatException instead of
		// the network error.
		int i = Integer.valueOf(port);
		try {
			this.socket = new Socket();
			// Waits up to 5 s to connect, then sets 1024-byte buffers and a 20 s read timeout;
			// host and IO failures are rethrown as plain Exceptions with a short message.
			this.socket.connect(new InetSocketAddress(ip, i), 5000);
			this.socket.setSendBufferSize(1024);
			this.socket.setReceiveBufferSize(1024);
			this.socket.setSoTimeout(20000);
			this.outputStream = this.socket.getOutputStream();
			Log.v("TAG", "connected To Server!");
			return true;
		} catch (UnknownHostException e) {
			Log.v("UnknownHostException", "connectToServer", e);
			throw new Exception("未知的服务器主机！");
		} catch (IOException e) {
			Log.v("IOException", "connectToServer", e);
			throw new Exception("网络错误!");
		}
	}

	public final boolean send(byte[] text) throws IOException {
		try {
			// isConnected stays true once a connection was made, so a dead link shows up as a
			// write exception, which is logged and rethrown.
			if (!this.socket.isConnected()) {
				return false;
			}
			this.outputStream.write(text);
			this.outputStream.flush();
			Log.v("TAG", "socketSend 发送完成!");
			return true;
		} catch (Exception e) {
			Log.v("Exception", "sendmsg", e);
			throw e;
		}
	}
}
