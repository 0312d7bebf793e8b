/*
 * Reads and writes Mifare Classic member cards over Android NFC. connectedCard must succeed first,
 * because it stores the MifareClassic handle that every later card call uses. Sector 2 is
 * authenticated with key A, trying the configured key, then a fixed twelve-digit fallback, then
 * MifareClassic.KEY_DEFAULT. The number sits in block 8 and the sector trailer in block 11.
 * Issuing and erasing pad the text to one 16-byte block and pass the bytes to listener objects
 * shown through a dialog.
 */
package com.taltetro.cloud.mifare;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.serial.HexUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.io.IOException;

/**
 * 通过NFC读写Mifare卡
 * <p>
 * 读取步骤
 * <p>
 * 1.初始化init，判断NFC是否存在、是否打开
 * <p>
 * 2.connectedCard连接卡
 * <p>
 * 3.isVerfyCard校验卡密码
 * <p>
 * 4.generateCard写入卡信息
 * <p>
 * 5.若选择读取，则调用readCardNumber
 * <p>
 * 6.若选择回收，则调用recyle
 * <p>
 * 7.使用完之后close，关闭连接
 * 
 */
public class JieBaoReader {

	private NfcAdapter nfcAdapter;
	private byte[] emptyBytes = new byte[] {};

	Context mContext;

	/**
	 * 未打开NFC
	 */
	public static final int NOTOPENNFC = 0x2;
	/**
	 * OK
	 */
	public static final int OK = 0x1;
	/**
	 * 该设备没有NFC
	 */
	public static final int NONFC = 0x0;
	private static final String TAG = "JieBaoReader";
	/**
	 * Null until connectedCard gets a handle; verifyPinMemory, changePassword and readCardNumber
	 * all rely on it being connected.
	 */
	MifareClassic mifareClassic;

	/**
	 * 
	 * @param mContext
	 */

	public JieBaoReader(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 获取密码
	 * 
	 * @return password
	 */
	private String getPassword() {
		// verifyPinMemory replaces this stored value with the fallback key when it is empty, null
		// or not 12 characters long.
		return new CloudUtil(mContext).GetUserData("RFRWPASS");
	}

	/**
	 * 验证设备是否支持NFC/NFC是否被打开
	 * <p>
	 * {@link #NONFC} 该设备没有NFC <br>
	 * {@link #NOTOPENNFC} 该设备没有开启NFC<br>
	 * {@link #OK} ok
	 * 
	 * @return
	 */
	private int initNFC() {
		// Fetched again on each call, so NFC enabled later in system settings is picked up by the
		// next init.
		nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);

		if (nfcAdapter == null) {
			return NONFC;
		}

		if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
			return NOTOPENNFC;
		}
		return OK;
	}

	/**
	 * 校验密码
	 * 
	 * @param password
	 * @return
	 */
	private boolean verifyPinMemory(String password) {
		boolean authKeyA = false;
		// A key must be 12 hex characters, that is 6 bytes; anything else falls back to the fixed
		// key.
		if (TextUtils.isEmpty(password) || password.length() != 12) {
			password = "000000000000";
		}
		byte[] keyA = HexUtil.hexToBytesPadded(password);
		byte[] defautKey = HexUtil.hexToBytesPadded("000000000000");
		// 依次尝试配置的密码、全0密码和默认密码
		try {
			// Each later attempt runs only if the previous one failed. An IOException skips the
			// remaining attempts and leaves the result false.
			authKeyA = mifareClassic.authenticateSectorWithKeyA(0x02, keyA);
			Log.e(TAG, "password---------------------"
					+ "authKeyA=" + authKeyA);
			if (!authKeyA) {
				authKeyA = mifareClassic.authenticateSectorWithKeyA(0x02,
						defautKey);
				Log.e(TAG, "defauPassword=000000000000---------------------"
						+ "authKeyA=" + authKeyA);
			}
			if (!authKeyA) {
				authKeyA = mifareClassic.authenticateSectorWithKeyA(0x02,
						MifareClassic.KEY_DEFAULT);
				Log.e(TAG, "password=FFFFFFFFFFFF---------------------"
						+ "authKeyA=" + authKeyA);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Any failure, including an I/O error, shows a toast before returning false.
		if (!authKeyA) {

			Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
		}
		return authKeyA;
	}

	/**
	 * 不够16个字符需要补空格
	 * 
	 * @param str
	 * @return
	 */
	public String addSpaceData(String str) {
		StringBuilder result = new StringBuilder();
		// Pads with spaces up to 16 characters, one 16-byte block for single-byte text. For
		// example, an 11-character phone number gets 5 spaces; 16 or more are kept as they are.
		result.append(str);
		if (str.length() < 16) {
			for (int i = 0; i < 16 - str.length(); i++) {
				result.append(" ");
			}
		}
		return result.toString();
	}

	/**
	 * 修改密码
	 * 
	 * @param pwd
	 * @return
	 */
	public boolean changePassword(String pwd) {
		boolean keyAkeyB = false;
		byte[] block11 = null;
		try {
			// Block 11 is the trailer of sector 2, so that sector must already be authenticated. A
			// read failure returns false without writing anything.
			block11 = mifareClassic.readBlock(11);
			for (int i = 0; i < block11.length; i++) {
				Log.i(TAG, "block11----------------keyAkeyB=" + block11[i]);
			}
			String keyAkeyB2 = HexUtil.toHexString(block11);
			Log.i(TAG, "block11----------------keyAkeyB=" + keyAkeyB2);
			byte[] hexStringToBytes = HexUtil.fromHexString(keyAkeyB2);
			for (int i = 0; i < hexStringToBytes.length; i++) {
				Log.i(TAG, "block11----------------hexStringToBytes="
						+ hexStringToBytes[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return keyAkeyB;
		}

		// Copies every byte of the converted key into the start of the trailer, where key A sits.
		// The bytes after it are written back exactly as read.
		byte[] pwdByte = HexUtil.hexToBytesPadded(pwd);
		for (int i = 0; i < pwdByte.length; i++) {
			block11[i] = pwdByte[i];
		}
		try {
			mifareClassic.writeBlock(11, block11);
			// Success means the sector authenticates with the new key right after the write. A
			// write or authentication error returns false.
			keyAkeyB = mifareClassic.authenticateSectorWithKeyA(0x02, pwdByte);
			Log.i(TAG, "++++++++++++++++keyA=" + keyAkeyB);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return keyAkeyB;
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		if (mifareClassic != null) {
			try {
				mifareClassic.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 卡是否连接上
	 * 
	 * @param myTag
	 * @return
	 */
	public boolean connectedCard(Tag myTag) {
		boolean ok = false;
		if (myTag == null) {
			Toast.makeText(mContext, "请重新刷卡", Toast.LENGTH_SHORT).show();
		} else {
			// MifareClassic.get returns null for tags without Mifare Classic support, which is
			// handled here with a toast.
			mifareClassic = MifareClassic.get(myTag);
			if (mifareClassic == null) {
				Toast.makeText(mContext, "无法获得卡信息，请重新刷卡",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					// A connect error returns false without a toast, unlike the other failure
					// paths.
					mifareClassic.connect();
				} catch (IOException e) {
					e.printStackTrace();
					return ok;
				}
				if (mifareClassic.isConnected()) {
					ok = true;
				} else {

					Toast.makeText(mContext, "连接失败，请重新刷卡",
							Toast.LENGTH_SHORT).show();

				}
			}
		}
		return ok;
	}

	/**
	 * 根据手机号生产一张卡
	 *
	 */
	public void generateCard(final String phoneNumber) {
		// The padded bytes reach the dialog listener only after authentication succeeds; otherwise
		// verifyPinMemory has already shown its toast and no dialog appears.
		final byte[] bytes = addSpaceData(phoneNumber).getBytes();
		String password = getPassword();
		if (isVerfyCard(password)) {
			ToastUtil.showMessageDialog(mContext, mContext.getString(R.string.putCard),
					new IssueCardListener(this, bytes));
		}
	}

	public String init() {
		// Stays "1" when NFC is present and enabled; otherwise the returned text is the same
		// message just shown in the toast.
		String msg = "1";
		int NFC = initNFC();
		switch (NFC) {
			case JieBaoReader.NONFC:
				msg = "该设备没有NFC功能，请手动输入手机号/会员号";
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				break;
			case JieBaoReader.NOTOPENNFC:
				msg = "NFC功能未打开，请在系统设置中启用";
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				break;
			case JieBaoReader.OK:
				break;
			default:
				break;
		}
		return msg;

	}

	/**
	 * 是否已经连接成功
	 * 
	 * @return bool
	 */
	public boolean isConnected() {
		if (mifareClassic == null) {
			return false;
		}
		return mifareClassic.isConnected();
	}

	/**
	 * 校验卡密码
	 * 
	 * @return
	 */
	public boolean isVerfyCard(String pwd) {
		return verifyPinMemory(pwd);
	}

	/**
	 * 获取卡号
	 * 
	 * @return 卡号
	 */
	public byte[] readCardNumber() {
		// On success this holds the whole 16-byte block 8. On a read error the six-byte zero array
		// is returned instead. The sector must already be authenticated.
		byte[] byteData = new byte[6];
		try {
			int blockIndex = 8;
			byteData = mifareClassic.readBlock(blockIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteData;
	}

	/**
	 * 回收
	 */
	public void recyle() {
		// The padded value is one space plus 15 more, so 16 spaces. Unlike generateCard, the key
		// is not checked here; it is passed to the listener instead.
		final byte[] bytes = addSpaceData(" ").getBytes();
		String password = getPassword();
				ToastUtil
						.showConfirmDialog(mContext,
								R.string.tip_recycle_member_card_msg,
								new EraseCardListener(this, password, bytes),
								true);
	}
}
