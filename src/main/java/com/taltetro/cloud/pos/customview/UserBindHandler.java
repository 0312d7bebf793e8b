/*
 * Handles binding results for UserBindView: it dismisses the wait indicator for every message,
 * then branches on message.what and on HttpApi.getApiMethod(). Add-binding results go to
 * UserBindView.handleBindResult. Deletions, and binds confirmed with a code, toggle the bind
 * button and its companion button instead.
 */
package com.taltetro.cloud.pos.customview;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

/**
 * 绑定结果消息
 */
final class UserBindHandler extends Handler {

    final UserBindView userBindView;

    UserBindHandler(UserBindView view) {
        this.userBindView = view;
    }

    public final void handleMessage(Message message) {
        ProgressUtil.dismiss();
        switch (message.what) {
            case 1409201413:
                this.userBindView.resetBindButtons();
                return;
            case 1409201450:
                // An add request with no code yet entered reports a null result to the view.
                if (HttpApi.getApiMethod().equals("api/clientsystem/OperatorBindAdd") && TextUtils.isEmpty(this.userBindView.pendingUrlParam)) {
                    this.userBindView.handleBindResult(null);
                    return;
                } else if (HttpApi.getApiMethod().equals("api/clientsystem/OperatorBindDelete") || !TextUtils.isEmpty(this.userBindView.pendingUrlParam)) {
                    boolean z;
                    if ((!(message.obj instanceof String) ? 1 : 0) == 0 && !TextUtils.isEmpty((CharSequence) message.obj)) {
                        ToastUtil.show(this.userBindView.getContext(), message.obj.toString(), 1);
                    }
                    if (this.userBindView.buttons[0] != null) {
                        // The tag must be a Boolean, because a null or other tag fails on the cast
                        // or the unboxing. For example, tag true gives z false, which shows the
                        // binding label, stores false and enables buttons[1]. Tag false gives z
                        // true, which shows the unbinding label and disables buttons[1].
                        if (((Boolean) this.userBindView.buttons[0].getTag()).booleanValue()) {
                            z = false;
                        } else {
                            z = true;
                        }
                        this.userBindView.buttons[0].setText(z ? R.string.user_unbinding_binding_now : R.string.user_binding_binding_now);
                        this.userBindView.buttons[0].setTag(Boolean.valueOf(z));
                    } else {
                        // With no buttons[0], z stays false, so buttons[1] is enabled.
                        z = false;
                    }
                    if (this.userBindView.buttons[1] != null) {
                        this.userBindView.buttons[1].setEnabled(!z);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 1001:
            case 1002:
                // message.obj must be non-null here, because its text is passed on for an add
                // request.
                if (HttpApi.getApiMethod().equals("api/clientsystem/OperatorBindAdd")) {
                    this.userBindView.handleBindResult(message.obj.toString());
                    return;
                } else if (message.obj instanceof String) {
                    ToastUtil.show(this.userBindView.getContext(), message.obj.toString(), 3);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
