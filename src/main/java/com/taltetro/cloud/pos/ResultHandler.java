/*
 * Dispatches login-screen messages: each code triggers a progress, toast or dialog step, a login
 * call, or the move to PosMainActivity. Codes 39 and 21 wire dialog buttons to
 * UpdateClickListener, LoginInfoClickListener and DateSettingsListener, which call back into host,
 * and LoginInfoClickListener re-enters this handler with code 28.
 */
package com.taltetro.cloud.pos;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;

final class ResultHandler extends Handler {
       final LoginFragment host;
       
	   ResultHandler(LoginFragment ins) {
	       host = ins;
	   }
       @Override
       public void handleMessage(Message msg) {
           // process incoming messages here
           switch (msg.what) {
           // msg.obj must be non-null for codes 21 and 1003, as both call toString on it.
           case 21:
                      ProgressUtil.dismiss();;
                      ToastUtil.showMessage(host.getActivity(), msg.obj.toString(), new DateSettingsListener(this));
                      break;
           case 39:
                      ProgressUtil.dismiss();
                      // Confirming opens the app update page; cancelling falls back to checking
                      // the login info and logging in.
                      ToastUtil.showConfirm(host.getActivity(), "检测到平台有更新，是否前往更新", 1, new UpdateClickListener(this),
                              "确定", new LoginInfoClickListener(this), "取消");
                      break;
           case 28:
                	LoginFragment.runDoLogin(host);
                	break;
           case 1003:
                      ProgressUtil.show(msg.obj.toString());
				break;
		   case 1000:
                     // The same code 1000 serves two requests, so the branch depends on the method
                     // name HttpApi reports, compared ignoring case.
                     if (HttpApi.getApiMethod().equalsIgnoreCase("platform/api/clientsystem/version")) {
                         LoginFragment.handleVersionResponse(host, msg);
                     } else {
    					PosDatabase.deleteOldOperatorLogs();
                        ProgressUtil.dismiss();
      					Intent intent = new Intent(host.getActivity(), PosMainActivity.class);
    			        host.startActivity(intent);
                     }
				break;
			case 1001:
			case 1002:
				ProgressUtil.dismiss();
				if (msg.obj != null) {
					ToastUtil.showToast(host.getActivity(), msg.obj.toString(), 3);
				}
				break;
			case 29:
				ProgressUtil.dismiss();
				ActivationDialog activ = new ActivationDialog(host.getActivity(), host.tenantCode, host.cloudUtil.Encrypt(host.tenantCode), host.operatorPassword, host.extraJson);
				activ.show();
				break;
           }
           // Runs for every code, including ones the switch ignores.
           super.handleMessage(msg);
       }
}
