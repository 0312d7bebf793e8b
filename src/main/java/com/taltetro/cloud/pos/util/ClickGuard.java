/*
 * Static click throttles shared by the whole app, each method holding the class lock. isFastClick
 * and its two aliases accept a click, stamp its time and set inClick until a main-thread post
 * clears it. mark, isBlocked and release keep a separate, shorter block window.
 */
package com.taltetro.cloud.pos.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 防止连击：返回 true 表示这次点击应丢弃。
 * isFastClick 等：离上一次被接受的点击不到 FAST_CLICK_MS 毫秒。被接受的点击处理完之前（主线程上排在它后面的
 * clickDone 运行之前）再问，答的仍是这次点击：不是连击。
 * mark / isBlocked / release：购物车操作后 mark()，BLOCK_MS 毫秒内其他按钮 isBlocked() 为 true；release() 提前解除。
 */
public final class ClickGuard
{
    private static final long FAST_CLICK_MS = 800L;

    private static final long BLOCK_MS = 500L;

    private static long lastClickTime;

    private static long markTime;

    /** 一次被接受的点击还在处理中 */
    private static boolean inClick;

    /**
     * Posted to the main looper when a click is accepted, so it runs only after the handler
     * currently running on the main thread returns.
     */
    private static final Runnable clickDone = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (ClickGuard.class)
            {
                inClick = false;
            }
        }
    };

    private ClickGuard()
    {
    }

    public static synchronized boolean isFastClick()
    {
        if (inClick)
        {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        // Zero means no click yet, so the first click passes; e.g. a click 500 ms after the last
        // accepted one is dropped, while one at 900 ms is accepted.
        if (lastClickTime != 0L && now - lastClickTime < FAST_CLICK_MS)
        {
            return true;
        }
        lastClickTime = now;
        inClick = true;
        new Handler(Looper.getMainLooper()).post(clickDone);
        return false;
    }

    public static boolean isFastDoubleClick()
    {
        return isFastClick();
    }

    public static boolean isTooFast()
    {
        return isFastClick();
    }

    public static synchronized void mark()
    {
        markTime = SystemClock.uptimeMillis();
    }

    public static synchronized boolean isBlocked()
    {
        return markTime != 0L && SystemClock.uptimeMillis() - markTime < BLOCK_MS;
    }

    public static synchronized void release()
    {
        markTime = 0L;
    }
}
