/*
 * Wraps one static ProgressDialog shared by the whole app. Each show variant that opens a dialog
 * funnels into show(Context, String), which first dismisses any open dialog, remembers the context
 * and shows a new non-cancelable spinner. show(String) only swaps the text when a dialog is open,
 * otherwise it reuses the remembered context. The dismiss, hide and hideProgress aliases all
 * funnel into dismiss().
 */
package com.taltetro.cloud.pos.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.taltetro.cloud.rpos.R;

/**
 * 进度提示：全局只有一个进度对话框。
 * progressDialog 不为 null 即表示有请求正在进行，调用方据此拒绝重复的请求，所以关闭时一定置 null。
 */
public final class ProgressUtil
{
    /** 当前的进度对话框，无则为 null */
    public static ProgressDialog progressDialog;

    /** show(String) 所用的上下文：最近一次 show(Context, ...) 或 setContext 给出的 */
    private static Context context;

    private ProgressUtil()
    {
    }

    /**
     * Only stores the context; nothing is shown until show(String) finds no dialog open.
     */
    public static void setContext(Context ctx)
    {
        context = ctx;
    }

    public static void show(Context ctx, String message)
    {
        // Closing the old dialog first keeps at most one on screen and leaves no unreferenced
        // dialog showing.
        dismiss();
        context = ctx;
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void show(Context ctx, int messageId)
    {
        show(ctx, ctx.getString(messageId));
    }

    public static void show(Context ctx)
    {
        show(ctx, ctx.getString(R.string.util_wait));
    }

    /** 已在显示则只换文字，否则用保存的上下文显示 */
    public static void show(String message)
    {
        if (progressDialog != null)
        {
            progressDialog.setMessage(message);
        }
        else
        {
            // Relies on a context saved by an earlier show(Context, ...) or setContext call.
            show(context, message);
        }
    }

    public static void showProgress(Context ctx, String message)
    {
        show(ctx, message);
    }

    public static void showProgress(Context ctx, int messageId)
    {
        show(ctx, messageId);
    }

    public static void showProgress(String message)
    {
        show(message);
    }

    /** 只换正在显示的进度对话框的文字 */
    public static void setMessage(String message)
    {
        if (progressDialog != null)
        {
            progressDialog.setMessage(message);
        }
    }

    public static void dismiss()
    {
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            // Cleared whether or not the dialog was still showing, so a dialog closed elsewhere
            // still ends the busy state.
            progressDialog = null;
        }
    }

    public static void dismiss(Context ctx)
    {
        dismiss();
    }

    public static void dismissProgress()
    {
        dismiss();
    }

    public static void hide()
    {
        dismiss();
    }

    public static void hideProgress(Activity activity)
    {
        dismiss();
    }
}
