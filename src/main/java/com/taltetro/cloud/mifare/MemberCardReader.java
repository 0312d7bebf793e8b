/*
 * Process-wide holder for the PAX card poller. It shares its package fields with CardReadThread,
 * which reads its handler and writes its cardInfo and swipeFlag. getKoolReader creates the single
 * instance only when system parameter isbf is "1", and otherwise returns null. Later calls return
 * the first instance and ignore the new handler. searchTargetBegin starts a polling thread, and
 * stop ends it.
 */
package com.taltetro.cloud.mifare;

import android.content.Context;
import android.os.Handler;

import com.taltetro.cloud.pos.model.PosDatabase;

/**
 * 
 * 会员卡读卡器
 * 
 */
public final class MemberCardReader {
	/**
	 * 线程
	 */
	private Thread thread;

	/**
	 * 停止
	 */
	volatile boolean isClose = false;
	com.pax.baselib.card.CardPoller readCard;
	byte swipeFlag = 0;
	// 卡信息
	CardInfo cardInfo;
	Handler memberQueryHandler;

	private static MemberCardReader reader = null;

	/**
	 * 获取读卡器
	 * 
	 * @param context
	 * @param memberQueryHandler
	 * @return
	 */
	public static MemberCardReader getKoolReader(Context context,
			Handler memberQueryHandler) {
		if (reader == null) {
			String types = PosDatabase.getSysParm("isbf", "0");
			if (!types.equalsIgnoreCase("1")) {
				return null;
			}
			reader = new MemberCardReader(context, memberQueryHandler);
		}

		return reader;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public MemberCardReader(Context context, Handler memberQueryHandler) {
		readCard = com.pax.baselib.card.CardPoller.getInstance();
		this.memberQueryHandler = memberQueryHandler;

	}

	/**
	 * 开始读取
	 */
	public final void searchTargetBegin() {
		// 启动线程，读取卡信息
		thread = new CardReadThread(this);
		thread.start();
	}

	public final void stop() {

		// Set before the thread calls, so the loop exits at its next check even if interrupt and
		// stop do not end it.
		isClose = true;
		if (this.thread != null) {
			try {
				this.thread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				this.thread.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.thread = null;
		}

	}
}
