/*
 * Shows short notices and modal dialogs. Toasts go through show(Context, String, int), which hops
 * to the main looper when called from another thread. Every dialog starts from builder, which sets
 * the title by kind and makes the dialog non-cancelable. The many named variants only forward:
 * most one-button dialogs reach the five-argument showMessage, OK/Cancel and two-button dialogs
 * reach the seven-argument show, and three-button ones reach showChoiceDialog. Dialogs that count
 * down call startCountdown after the dialog has been shown.
 */
package com.taltetro.cloud.pos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.Toast;

import com.taltetro.cloud.rpos.R;

/**
 * 提示工具：吐司提示与消息对话框
 *
 * kind 为提示类别：0 提示，1 提示，2 警告，3 错误（调用方也传 Toast.LENGTH_SHORT/LENGTH_LONG，即 0/1）。
 * 吐司：kind 为 0 时短显示，否则长显示。对话框：kind 决定标题。
 * countdown 为 true 时，对话框的确定按钮读秒 countdownSeconds 秒后自动点击。
 */
public final class ToastUtil
{
    /** 读秒按钮剩余秒数，ButtonCountdownTask 每秒减一，到 0 时点击按钮并复位为 5 */
    public static int countdownSeconds = 5;

    private ToastUtil()
    {
    }

    /* ---------------- 吐司 ---------------- */

    /** 吐司提示；非主线程调用时转到主线程显示 */
    public static void show(Context context, String message, int kind)
    {
        // Looper.myLooper() is null on a thread without a looper, which also counts as off the
        // main thread, so the toast is posted to the main looper.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            new Handler(Looper.getMainLooper()).post(new MessageShowRunnable(context, message, kind));
            return;
        }
        // Kind 0 (also the value of Toast.LENGTH_SHORT) shows briefly; 1 (LENGTH_LONG), 2, 3 or
        // any other value shows long.
        Toast.makeText(context, message, kind == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String message, int kind)
    {
        show(context, message, kind);
    }

    public static void showText(Context context, String message, int kind)
    {
        // Alias of show(Context, String, int), as is showToast above.
        show(context, message, kind);
    }

    /** 工作线程中使用：在 activity 的界面线程显示吐司 */
    public static void show(String message, Activity activity, int kind)
    {
        // runOnUiThread runs the task at once when already on the activity's UI thread and queues
        // it otherwise.
        activity.runOnUiThread(new MessageShowRunnable(activity, message, kind));
    }

    public static void showToast(String message, Activity activity, int kind)
    {
        // This and showTip below forward to show(String, Activity, int).
        show(message, activity, kind);
    }

    public static void showTip(String message, Activity activity, int kind)
    {
        show(message, activity, kind);
    }

    /* ---------------- 单按钮消息对话框 ---------------- */

    /** 消息对话框，一个确定按钮；返回已显示的对话框 */
    public static AlertDialog showMessage(Context context, String message, int kind)
    {
        // No listener, so the OK button only closes the dialog; no countdown.
        return showMessage(context, message, kind, null, false);
    }

    public static AlertDialog showMessage(Context context, String message, DialogInterface.OnClickListener listener)
    {
        // Kind 0 gives the info title.
        return showMessage(context, message, 0, listener, false);
    }

    /**
     * 消息对话框，一个确定按钮
     *
     * @param listener 确定按钮的响应，可为 null
     * @param countdown 为 true 时确定按钮读秒后自动点击
     */
    public static AlertDialog showMessage(Context context, String message, int kind,
                                          DialogInterface.OnClickListener listener, boolean countdown)
    {
        // OK is the positive button; with a null listener a click still dismisses the dialog.
        AlertDialog dialog = builder(context, message, kind)
                .setPositiveButton(R.string.OK, listener).create();
        dialog.show();
        // The countdown starts after show() because the dialog's buttons exist only once it is
        // shown; getButton before that gives null.
        if (countdown)
        {
            startCountdown(dialog, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        }
        return dialog;
    }

    /** 工作线程中使用：在 activity 的界面线程显示消息对话框 */
    public static void showMessage(final String message, final Activity activity, final int kind)
    {
        // Posts the three-argument showMessage, so this dialog has no listener and no countdown.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showMessage(activity, message, kind);
            }
        });
    }

    public static AlertDialog showMessageDialog(Context context, String message, DialogInterface.OnClickListener listener)
    {
        // Same as the showMessage taking a listener: info title, no countdown.
        return showMessage(context, message, 0, listener, false);
    }

    public static AlertDialog showMessageDialog(Context context, String message, int kind,
                                                DialogInterface.OnClickListener listener, boolean countdown)
    {
        // Same dialog as the full showMessage; the countdown flag is passed on unchanged.
        return showMessage(context, message, kind, listener, countdown);
    }

    public static AlertDialog showAlert(Context context, String message, DialogInterface.OnClickListener listener)
    {
        // Same dialog as showMessageDialog.
        return showMessage(context, message, 0, listener, false);
    }

    public static AlertDialog showAlert(Context context, String message, int kind,
                                        DialogInterface.OnClickListener listener, boolean countdown)
    {
        return showMessage(context, message, kind, listener, countdown);
    }

    public static AlertDialog showDialog(Context context, String message, DialogInterface.OnClickListener listener)
    {
        // Another OK-only alias with the info title.
        return showMessage(context, message, 0, listener, false);
    }

    /** 验证码对话框：消息下是验证码输入框（input_validate_code），确定执行 listener */
    public static AlertDialog showWithCallback(Context context, String message, DialogInterface.OnClickListener listener)
    {
        // The input view is inflated without a parent and placed below the message; Cancel has no
        // listener and just closes the dialog.
        AlertDialog dialog = builder(context, message, 0)
                .setView(LayoutInflater.from(context).inflate(R.layout.dialog_validate_code, null))
                .setPositiveButton(R.string.OK, listener).setNegativeButton(R.string.CANCEL, null).create();
        dialog.show();
        return dialog;
    }

    /** 消息对话框，一个按钮，按钮文字为 buttonText */
    public static AlertDialog showDialog(Context context, DialogInterface.OnClickListener listener, String message,
                                         String buttonText)
    {
        // Built directly rather than through showMessage, so the button text is free and no
        // countdown applies.
        AlertDialog dialog = builder(context, message, 0).setPositiveButton(buttonText, listener).create();
        dialog.show();
        return dialog;
    }

    /** 资源文字的消息对话框 */
    public static AlertDialog show(Context context, int messageId, int kind, boolean countdown)
    {
        // The resource id is resolved here; the countdown flag passes on unchanged.
        return showMessage(context, context.getString(messageId), kind, null, countdown);
    }

    public static AlertDialog showToast(Context context, int messageId, int kind, boolean countdown)
    {
        // This and the three aliases below only forward to show(Context, int, int, boolean).
        return show(context, messageId, kind, countdown);
    }

    public static AlertDialog showRes(Context context, int messageId, int kind, boolean countdown)
    {
        return show(context, messageId, kind, countdown);
    }

    public static AlertDialog showResMessage(Context context, int messageId, int kind, boolean countdown)
    {
        return show(context, messageId, kind, countdown);
    }

    public static AlertDialog showTipDialog(Context context, int messageId, int kind, boolean countdown)
    {
        return show(context, messageId, kind, countdown);
    }

    /* ---------------- 确认对话框（确定/取消） ---------------- */

    /** 确认对话框：确定执行 listener，取消只关闭 */
    public static AlertDialog showMessage(Context context, String message, int kind,
                                          DialogInterface.OnClickListener listener)
    {
        // Routes to the seven-argument show with the localized OK and CANCEL texts and no negative
        // listener.
        return show(context, message, kind, listener, context.getString(R.string.OK), null,
                context.getString(R.string.CANCEL));
    }

    public static AlertDialog show(Context context, String message, int kind, DialogInterface.OnClickListener listener)
    {
        // Alias of the four-argument showMessage, the OK/Cancel confirm.
        return showMessage(context, message, kind, listener);
    }

    public static AlertDialog showConfirm(Context context, String message, int kind,
                                          DialogInterface.OnClickListener listener)
    {
        return showMessage(context, message, kind, listener);
    }

    /** 资源文字的确认对话框 */
    public static AlertDialog showConfirm(Context context, int messageId, DialogInterface.OnClickListener listener,
                                          boolean countdown)
    {
        // showMessage has already shown the dialog, so its positive button exists for the
        // countdown; kind 0 gives the info title.
        AlertDialog dialog = showMessage(context, context.getString(messageId), 0, listener);
        if (countdown)
        {
            // Same countdown as in the one-button dialog: the OK button counts down and then
            // clicks itself.
            startCountdown(dialog, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        }
        return dialog;
    }

    public static AlertDialog showConfirmDialog(Context context, int messageId,
                                                DialogInterface.OnClickListener listener, boolean countdown)
    {
        return showConfirm(context, messageId, listener, countdown);
    }

    /* ---------------- 两个、三个按钮 ---------------- */

    /** 两个按钮：positiveText 执行 positive，negativeText 执行 negative（可为 null，只关闭） */
    public static AlertDialog show(Context context, String message, int kind,
                                   DialogInterface.OnClickListener positive, String positiveText,
                                   DialogInterface.OnClickListener negative, String negativeText)
    {
        // A null or empty text hides that button; a null listener still dismisses the dialog on
        // click.
        AlertDialog dialog = builder(context, message, kind).setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative).create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showMessage(Context context, String message, int kind,
                                          DialogInterface.OnClickListener positive, String positiveText,
                                          DialogInterface.OnClickListener negative, String negativeText)
    {
        // This and the four aliases below are the same two-button dialog under other names.
        return show(context, message, kind, positive, positiveText, negative, negativeText);
    }

    public static AlertDialog showChoice(Context context, String message, int kind,
                                         DialogInterface.OnClickListener positive, String positiveText,
                                         DialogInterface.OnClickListener negative, String negativeText)
    {
        return show(context, message, kind, positive, positiveText, negative, negativeText);
    }

    public static AlertDialog showConfirm(Context context, String message, int kind,
                                          DialogInterface.OnClickListener positive, String positiveText,
                                          DialogInterface.OnClickListener negative, String negativeText)
    {
        return show(context, message, kind, positive, positiveText, negative, negativeText);
    }

    public static AlertDialog showConfirmDialog(Context context, String message, int kind,
                                                DialogInterface.OnClickListener positive, String positiveText,
                                                DialogInterface.OnClickListener negative, String negativeText)
    {
        return show(context, message, kind, positive, positiveText, negative, negativeText);
    }

    public static AlertDialog showDialog(Context context, String message, int kind,
                                         DialogInterface.OnClickListener positive, String positiveText,
                                         DialogInterface.OnClickListener negative, String negativeText)
    {
        return show(context, message, kind, positive, positiveText, negative, negativeText);
    }

    public static AlertDialog showTwoButtonDialog(Context context, String message, int kind,
                                                  DialogInterface.OnClickListener positive, String positiveText,
                                                  DialogInterface.OnClickListener negative, String negativeText)
    {
        return show(context, message, kind, positive, positiveText, negative, negativeText);
    }

    /**
     * 两个资源文字的按钮。注意监听器的次序与文字相反：positiveTextId 配 positive（最后一个参数），
     * negativeTextId 配 negative。
     */
    public static AlertDialog showConfirm(Context context, String message, int kind, int positiveTextId,
                                          int negativeTextId, DialogInterface.OnClickListener negative,
                                          DialogInterface.OnClickListener positive)
    {
        // Labels come from resources before the seven-argument show, e.g. positiveTextId labels
        // the positive button, whose click runs the last parameter.
        return show(context, message, kind, positive, context.getString(positiveTextId), negative,
                context.getString(negativeTextId));
    }

    public static AlertDialog showWithButtons(Context context, String message, int kind, int positiveTextId,
                                              int negativeTextId, DialogInterface.OnClickListener negative,
                                              DialogInterface.OnClickListener positive)
    {
        // Passes the arguments in the same reversed order, so callers of either name pair
        // listeners and labels alike.
        return showConfirm(context, message, kind, positiveTextId, negativeTextId, negative, positive);
    }

    /** 三个按钮：positive、negative、neutral，各带文字 */
    public static AlertDialog showChoiceDialog(Context context, String message, int kind,
                                               DialogInterface.OnClickListener positive, String positiveText,
                                               DialogInterface.OnClickListener negative, String negativeText,
                                               DialogInterface.OnClickListener neutral, String neutralText)
    {
        // Each button with a null listener still closes the dialog on click.
        AlertDialog dialog = builder(context, message, kind).setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative).setNeutralButton(neutralText, neutral).create();
        dialog.show();
        return dialog;
    }

    /** 退款方式选择：取消、现金退款、原路退款 */
    public static AlertDialog show(Context context, String message, DialogInterface.OnClickListener cancel,
                                   DialogInterface.OnClickListener cash, DialogInterface.OnClickListener original)
    {
        // Cash becomes the positive button, cancel the negative and original the neutral, each
        // with its own label; kind 0 gives the info title.
        return showChoiceDialog(context, message, 0, cash, context.getString(R.string.util_cash_refund), cancel,
                context.getString(R.string.CANCEL), original, context.getString(R.string.util_original_refund));
    }

    /* ---------------- 内部 ---------------- */

    private static AlertDialog.Builder builder(Context context, String message, int kind)
    {
        // E.g. kind 3 gives the error title and 2 the warning title; 0, 1 and any other value give
        // the info title.
        int title = kind == 3 ? R.string.util_title_error
                : kind == 2 ? R.string.util_title_warning : R.string.util_title_info;
        // Not cancelable, so back and outside touches are ignored and only a button closes the
        // dialog.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false);
    }

    /** 按钮读秒：文字显示为“确定【5】”，到 0 时自动点击；对话框关闭时停止读秒 */
    private static void startCountdown(AlertDialog dialog, Button button)
    {
        // Each dialog gets a fresh handler and task; the task receives the button's current text.
        final Handler handler = new ButtonCountdownHandler();
        final Runnable task = new ButtonCountdownTask(handler, button, button.getText().toString());
        // The shared countdownSeconds is reset before the first tick, so each countdown starts
        // from 5 even if an earlier one ended early.
        countdownSeconds = 5;
        // Replaces any dismiss listener set before; on dismiss it removes pending posts of this
        // task and resets the counter for the next dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface d)
            {
                handler.removeCallbacks(task);
                countdownSeconds = 5;
            }
        });
        // Posts the first tick; later ticks are up to ButtonCountdownTask.
        handler.post(task);
    }
}
