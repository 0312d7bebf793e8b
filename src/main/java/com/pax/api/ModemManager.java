/*
 * Singleton front end for the telephone modem. Each method takes mRpcClient.lock and makes one
 * OsPaxApi call, and most of them turn a nonzero result byte into a ModemException carrying that
 * byte. An IOException whose message contains "NoSupport" becomes NOSUPPORT_ERROR, and any other
 * becomes CONN_ERROR. getInstance creates the manager and registers it with RpcClient. finalize
 * unregisters it, calls the client's finalize and clears the singleton, so the next getInstance
 * starts over.
 */
package com.pax.api;

import android.util.Log;

import com.pax.api.model.COMM_PARA;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/**
 * modem
 */
public class ModemManager {

	private static final String TAG = "ModemManager";

	private static ModemManager uniqueInstance = null;
	private RpcClient mRpcClient;

	private ModemManager() throws ModemException {
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			// A failed RpcClient lookup leaves uniqueInstance null, so the next getInstance tries
			// again.
			throw new ModemException(ModemException.CONN_ERROR);
		}
		RpcClient.setManagerEnabled(this, true);
	}

	public static synchronized ModemManager getInstance() throws ModemException {
		if (uniqueInstance == null) {
			uniqueInstance = new ModemManager();
		}
		return uniqueInstance;
	}

	@Override
	public void finalize() throws ModemException {
		try {
			// Teardown runs only while mRpcClient is set, so a second finalize does nothing. After
			// teardown the device methods cannot be used on this instance, because they lock on
			// mRpcClient.
			if (mRpcClient != null) {
				System.out.println("ModemManager finalize()");
				RpcClient.setManagerEnabled(this, false);
				mRpcClient.finalize();
				mRpcClient = null;
				uniqueInstance = null;
				super.finalize();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new ModemException(ModemException.CONN_ERROR);
		}
	}

	/**
	 * hang off
	 * 
	 * @throws ModemException
	 */
	public void hangOff() throws ModemException {
		synchronized (mRpcClient.lock) {
			try {
				byte res = OsPaxApi.HangOff();
				// 0 means success. Any other byte becomes the exception code, and
				// ModemException.searchMessage supplies its text.
				if (res == 0) {
					return;
				} else {
					throw new ModemException(res);
				}
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				// The NoSupport test is a substring match on the IOException message, and a null
				// message counts as CONN_ERROR.
				if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				} else {
					throw new ModemException(ModemException.CONN_ERROR);
				}
			}
		}
	}
	
	
	/**
	 * get the asynchronous mode of the modem
	 * 
	 * @return the mode byte reported by the device
	 * @throws ModemException
	 *             when the return value isn't 0
	 */
	public byte modemAsyncGet() throws ModemException {
		synchronized (mRpcClient.lock) {
			try {
				// One-byte array the device fills with the mode; it is read only when the result
				// is 0.
				byte[] mode = new byte[1];
				byte result = OsPaxApi.ModemAsyncGet(mode);
				if (result == 0) {
					return mode[0];
				} else {
					throw new ModemException(result);
				}				
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				} else {
					throw new ModemException(ModemException.CONN_ERROR);
				}
			}
		}

	}
	

	/**
	 * check connection status of the modem module
	 * 
	 * @return status code reported by the device
	 * @throws ModemException
	 */
	public byte modemCheck() throws ModemException {
		synchronized (mRpcClient.lock) {
			try {
				// The status byte is returned as is; unlike the other calls, a nonzero value does
				// not throw.
				return OsPaxApi.ModemCheck();
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				} else {
					throw new ModemException(ModemException.CONN_ERROR);
				}
			}
		}
	}

	/**
	 * modem dial
	 * 
	 * @param commPara
	 *            communication parameters, can be null
	 * @param phoneNumber
	 *            telephone number
	 * @param countrycode
	 *            country code
	 * @throws ModemException
	 *             with a byte error code defined in ModemException
	 */
	public void modemDial(COMM_PARA commPara, String phoneNumber, byte countrycode) throws ModemException {
		synchronized (mRpcClient.lock) {
			try {
				byte result;
				// A null number is sent as the lone terminator "\0".
				if (phoneNumber == null) {
					phoneNumber = "\0";
				}
				if (commPara == null) {
					// The number is sent NUL-terminated, and "\0" is added only when missing, so
					// "123" becomes "123\0". getBytes uses the platform default charset.
					if (!phoneNumber.endsWith("\0")) {
						phoneNumber = phoneNumber + "\0";
					}
					result = OsPaxApi.ModemDial(null, phoneNumber.getBytes(), countrycode);
				} else {
					if (!phoneNumber.endsWith("\0")) {
						phoneNumber = phoneNumber + "\0";
					}
					// The parameters are serialized with serialToBuffer only when given; with
					// null, the device gets a null parameter buffer.
					result = OsPaxApi.ModemDial(commPara.serialToBuffer(), phoneNumber.getBytes(), countrycode);
				}
				if (result == 0) {
					return;
				} else {
					throw new ModemException(result);
				}
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				} else {
					throw new ModemException(ModemException.CONN_ERROR);
				}
			}
		}

	}

	/**
	 * Control modem extendedly
	 * 
	 * @param cmd:
	 *            command string, such as: AT command
	 * 
	 * @param timeout:
	 *            timeout passed to the device
	 * @return always null
	 * 
	 * @throws ModemException
	 *             when the return value isn't 0
	 */
	public byte[] modemExCommand(String cmd, short timeout) throws ModemException {
		// Checked before the lock is taken, so a null command fails with ERR_NULL_POINT without
		// contacting the device.
		if (cmd == null) {
			throw new ModemException(ModemException.ERR_NULL_POINT, "Null pointer exception");
		}

		if (!cmd.endsWith("\0")) {
			cmd = cmd + "\0";
		}

		synchronized (mRpcClient.lock) {
			try {
				byte result = OsPaxApi.ModemExCommand(cmd.getBytes(), null, null, timeout);

				if (result == 0) {
					return null;
				} else {
					// Results 1 to 3 pick their text at index result - 1, so 2 gives "Command too
					// long". Other codes, including negative ones such as (byte) 0xFE, fall to
					// searchMessage.
					if (result > 0 && result <= 3) {
						String[] str = { "Buffer full", "Command too long", "Unsupported command" };
						throw new ModemException(result, str[result - 1]);
					} else {
						throw new ModemException(result);
					}
				}
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				} else {
					throw new ModemException(ModemException.CONN_ERROR);
				}
			}
		}
	}

	/**
	 * Reset modem device
	 * 
	 * @throws ModemException
	 */
	public void modemReset() throws ModemException {
		synchronized (mRpcClient.lock) {
			try {
				byte result = OsPaxApi.ModemReset();
				if (0 == result) {
					return;
				} else {
					throw new ModemException(result);
				}
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				} else {
					throw new ModemException(ModemException.CONN_ERROR);
				}
			}
		}
	}

	/**
	 * modem receive data
	 * 
	 * @return data
	 * @throws ModemException
	 */
	public byte[] modemRxd() throws ModemException {
		// The capacity 2048 is packed little-endian into two bytes, {0x00, 0x08}. These are passed
		// in dataLen, which is read back after the call as the received size.
		ByteBuffer data = ByteBuffer.allocate(2);
		data.clear();
		data.order(ByteOrder.LITTLE_ENDIAN);
		data.putShort((short) 2048);
		byte[] dataLen = new byte[2];
		data.flip();
		data.get(dataLen);
		// Received bytes land in this fixed buffer, the same size as the length sent to the
		// device.
		byte[] rxdData = new byte[2048];
		synchronized (mRpcClient.lock) {
			try {
				byte result = OsPaxApi.ModemRxd(rxdData, dataLen);
				if (0 == result) {
					ByteBuffer dataLenByte = ByteBuffer.wrap(dataLen);
					dataLenByte.order(ByteOrder.LITTLE_ENDIAN);
					// Only the reported count is copied: {0x10, 0x00} reads as 16 and yields a
					// 16-byte array. The size must lie between 0 and 2048 for the allocation and
					// copy to succeed.
					short size = dataLenByte.getShort();
					byte recvData[] = new byte[size];
					System.arraycopy(rxdData, 0, recvData, 0, size);
					return recvData;
				} else {
					throw new ModemException(result);
				}
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				} else {
					throw new ModemException(ModemException.CONN_ERROR);
				}
			}
		}
	}

	/**
	 * sent data for modem
	 * 
	 * @param data
	 * @throws ModemException
	 */
	public void modemTxd(byte[] data) throws ModemException {
		synchronized (mRpcClient.lock) {
			try {
				// data must be non-null. Its length is cast to short, so lengths above 32767 wrap
				// to negative values.
				byte result = OsPaxApi.ModemTxd(data, (short) data.length);
				if (result == 0) {
					return;
				} else {
					throw new ModemException(result);
				}
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				} else {
					throw new ModemException(ModemException.CONN_ERROR);
				}
			}
		}
	}

	/**
	 * stop dialing, disconnection modem.
	 */
	public void onHook() throws ModemException {
		synchronized (mRpcClient.lock) {
			try {
				// Same result handling as hangOff: 0 returns, and anything else throws with that
				// code.
				byte result = OsPaxApi.OnHook();
				if (result == 0) {
					return;
				} else {
					throw new ModemException(result);
				}
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				} else {
					throw new ModemException(ModemException.CONN_ERROR);
				}
			}
		}
	}
}
