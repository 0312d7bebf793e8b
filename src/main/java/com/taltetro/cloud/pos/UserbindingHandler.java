/*
 * Dispatches UserbindingActivity's result messages: code 1409201413 for a scan result, code
 * 1409201450, and codes 1001 and 1002. Which branch runs for the last two groups also depends on
 * the method HttpApi.getApiMethod returns and on whether activity.bindingId is set. Code
 * 1409201450 can flip the binding state stored as a Boolean tag on linkedViews[0].
 */
package com.taltetro.cloud.pos;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class UserbindingHandler extends Handler {
    final UserbindingActivity activity;

    UserbindingHandler(UserbindingActivity activity_) {
        activity= activity_;
    }

    @Override
    public void handleMessage(Message msg) {
        // The progress indicator is dismissed for every message, including codes that no case
        // handles.
        ProgressUtil.dismiss();
        switch (msg.what) {
            case 1409201413:
                UserbindingActivity.handleScannedResult(activity);
                break;

            case 1409201450:
                if (HttpApi.getApiMethod().equals("api/clientsystem/OperatorBindAdd") &&
                        TextUtils.isEmpty(activity.bindingId)) {
                    UserbindingActivity.handleBindingAdd(activity, null);
                    break;
                }
                // Execution continues past this point only when bindingId is set, for any method,
                // or when the method is OperatorBindDelete. An empty bindingId with any other
                // method stops here with no change.
                if (!HttpApi.getApiMethod().equals("api/clientsystem/OperatorBindDelete") &&
                        TextUtils.isEmpty(activity.bindingId)) {
                    break;
                }

                if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj))
                    ToastUtil.showMessage(activity, msg.obj.toString(), 1);

                boolean tempBindingStatus = false;
                if (activity.linkedViews[0] != null) {
                    // The tag must hold a Boolean because it is unboxed here. The label follows
                    // the new status: true shows user_unbinding_binding_now, false shows
                    // user_binding_binding_now. For example, a tag of false becomes true, shows
                    // the unbinding label and disables linkedViews[1].
                    tempBindingStatus = !(boolean) activity.linkedViews[0].getTag();
                    int tempResourceId = tempBindingStatus ? R.string.user_unbinding_binding_now : R.string.user_binding_binding_now;
                    activity.linkedViews[0].setText(tempResourceId);
                    activity.linkedViews[0].setTag(tempBindingStatus);
                }
                // If linkedViews[0] is null, the status stays false and linkedViews[1] is enabled.
                if (activity.linkedViews[1] != null)
                    activity.linkedViews[1].setEnabled(!tempBindingStatus);
                break;

            case 1001:
            case 1002:
                // For OperatorBindAdd, obj must be non-null because toString is called without a
                // type check. For any other method, only String objects are shown, as a toast.
                if (HttpApi.getApiMethod().equals("api/clientsystem/OperatorBindAdd"))
                    UserbindingActivity.handleBindingAdd(activity, msg.obj.toString());
                else if (msg.obj instanceof String)
                    ToastUtil.showMessage(activity, msg.obj.toString(), 3);
                break;
        }
    }
}
