/*
 * Singleton wrapper that drives the magnetic stripe reader through OsPaxApi calls over the shared
 * RpcClient. getInstance builds the one instance and registers it with RpcClient, and finalize
 * unregisters it and clears the singleton. Each device call runs inside mRpcClient.lock, so calls
 * that share that lock reach the device one at a time. Any IOException becomes a MagException with
 * code 99.
 */
package com.pax.api;

import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class MagManager {
	private final static String TAG = "MagManager";
	private static MagManager uniqueInstance = null;
	private RpcClient mRpcClient;

	private MagManager() throws MagException {
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			// Construction fails with code 99 when RpcClient cannot be obtained, so getInstance
			// leaves uniqueInstance null and a later call retries.
			throw new MagException((byte) 99);
		}
		RpcClient.setManagerEnabled(this, true);
	}

	public static synchronized MagManager getInstance() throws MagException {
		if (uniqueInstance == null) {
			uniqueInstance = new MagManager();
		}
		return uniqueInstance;
	}

	@Override
	public void finalize() throws MagException {
		try {
			// The null check makes the teardown run only once. Clearing uniqueInstance lets the
			// next getInstance build a fresh manager, and this instance must not be used
			// afterwards because its methods lock on mRpcClient.
			if (mRpcClient != null) {
				System.out.println("MagManager finalize()");
				RpcClient.setManagerEnabled(this, false);
				mRpcClient.finalize();
				mRpcClient = null;
				uniqueInstance = null;
				super.finalize();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new MagException((byte) 99);
		}
	}

	/**
	 * close mag device
	 * 
	 * @throws MagException
	 */
	public void magClose() throws MagException {
		synchronized (mRpcClient.lock) {
			try {
				OsPaxApi.MagClose();
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				throw new MagException((byte) 99);
			}
		}
	}

	/**
	 * open mag device.
	 * 
	 * @throws MagException
	 */
	public void magOpen() throws MagException {
		synchronized (mRpcClient.lock) {
			try {
				OsPaxApi.MagOpen();
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				throw new MagException((byte) 99);
			}
		}
	}

	/**
	 * read the card data
	 * 
	 * @return
	 * @throws MagException
	 */
	public TrackInfo magRead() throws MagException {
		byte[] track1;
		byte[] track2;
		byte[] track3;
		track1 = new byte[256];
		track2 = new byte[256];
		track3 = new byte[256];
		synchronized (mRpcClient.lock) {
			try {
				byte flag = OsPaxApi.MagRead(track1, track2, track3);
				TrackInfo trakinfo = new TrackInfo(track1, track2, track3, flag);
				// Only the low three bits of the flag are tested: 0x02 returns the tracks, while
				// 0x08 or 0 throws with the flag as the code. TrackInfo keeps the whole flag as an
				// unsigned trackId.
				if ((flag & 0xff & 7) == 0) {
					throw new MagException(flag, "read card error.");
				} else {
					return trakinfo;
				}
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				throw new MagException((byte) 99);
			}
		}
	}

	/**
	 * MagReset
	 * 
	 * @throws MagException
	 */
	public void magReset() throws MagException {
		synchronized (mRpcClient.lock) {
			try {
				OsPaxApi.MagReset();
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				throw new MagException((byte) 99);
			}
		}
	}

	/**
	 * return true has card, otherwise false
	 * 
	 * @return
	 * @throws MagException
	 */
	public boolean magSwiped() throws MagException {
		synchronized (mRpcClient.lock) {
			byte flag = (byte) 0;
			try {
				flag = OsPaxApi.MagSwiped();
				Log.d(TAG, "magSwiped.responseCode:" + flag);
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				throw new MagException((byte) 99);
			}
			// Only 0xFF means no card; any other reply, including 0, counts as swiped.
			if (flag == (byte) 0xFF) {
				return false;
			}
			return true;
		}
	}

	/**
	 * track information
	 */
	public class TrackInfo {
		int trackId;
		byte[] trackData;
		byte[] trackData1;
		byte[] trackData2;
		byte[] trackData3;

		public byte[] getTrackData() {
			// Returns the same array as getTrackData1, because the constructor stores track 1 in
			// both fields.
			return trackData1;
		}

		public byte[] getTrackData1() {
			return trackData1;
		}

		public byte[] getTrackData2() {
			return trackData2;
		}

		public byte[] getTrackData3() {
			return trackData3;
		}

		public int getTrackId() {
			return trackId;
		}

		TrackInfo(byte[] trk1, byte[] trk2, byte[] trk3, byte flag) {
			this.trackId = flag & 0xff;
			this.trackData = trk1;
			this.trackData1 = trk1;
			this.trackData2 = trk2;
			this.trackData3 = trk3;
		}

	}
}
