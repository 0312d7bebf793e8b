/*
 * Applies the result of a password change on the main thread. Code 1000 clears all three password
 * fields, hides progress, shows a success toast and finishes the activity. Codes 1001 and 1002
 * hide progress and show the error text from msg.obj, leaving the screen open for another try.
 */
package com.taltetro.cloud.pos;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

// 修改密码结果的handler
final class PassCodeHandler extends Handler{
    final PassCodeActivity activity;

    PassCodeHandler(PassCodeActivity passCodeActivity) {
        this.activity = passCodeActivity;
    }

    @Override
    public final void handleMessage(Message msg){
        switch(msg.what){
            case 1000:
                activity.oldPassEdit.setText("");
                activity.newPassEdit.setText("");
                activity.confirmPassEdit.setText("");
                ProgressUtil.dismiss();
                Toast.makeText(activity, R.string.UpdatePassSuccess,Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 1001:
            case 1002:
                ProgressUtil.dismiss();
                ToastUtil.show(activity, msg.obj.toString(), 3);
                break;
            default:
                break;
        }
    }

}
