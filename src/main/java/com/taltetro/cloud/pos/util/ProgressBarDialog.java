/*
 * Builds its layout in code: a horizontal LinearLayout holding a spinner and then a text view,
 * whose text setMessage replaces.
 */
package com.taltetro.cloud.pos.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 不可取消的等待对话框：转圈进度条加一行文字
 */
public class ProgressBarDialog extends Dialog
{
    private final TextView messageView;

    public ProgressBarDialog(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable false, back and outside touches don't close it; the caller must dismiss
        // it.
        setCancelable(false);
        // 16 dp converted to pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(String message)
    {
        messageView.setText(message);
    }
}
