/*
 * Runs the login page in two modes: normal login with tenant code, operator and password, and
 * quick login with only the operator code, reusing the last tenant and the password stored on the
 * device. runDoLogin checks the inputs and copies them into tenantCode, operatorCode,
 * operatorPassword and quickLogin before a worker thread starts, and loginCloud reads them later,
 * so that order must hold. loginCloud calls the platform handshake, then the tenant server's
 * login, fills ApplicationExt and CloudUtil, and saves the system parameters in one database
 * transaction. Results go to handler as message codes: 1000 carries both the version result from
 * runLoadSettings and the login success, 1002 an error text, 21 an expired account, 28 a request
 * to log in and 39 a store-update prompt. An app-store service is bound in onActivityCreated and
 * unbound in onDestroy; a null mscService is treated as no store.
 */
package com.taltetro.cloud.pos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.json.JSONObject;

import cn.koolcloud.ipos.appstore.service.aidl.IMSCService;

/**
 * 登录Fragment：普通登录（商户号、操作员、密码）与快速登录（只输工号，密码取本机下载的操作员资料）。
 * 登录先与平台握手，再向商户的服务器登录；成功后 ResultHandler 打开销售主界面。
 */
public final class LoginFragment extends Fragment {

    /**
     * Set in onActivityCreated, so any thread or listener that uses it must run after that.
     */
    ApplicationExt appExt;
    /**
     * loginCloud replaces it with a new instance on each attempt, so keys set by an earlier
     * attempt are not reused.
     */
    CloudUtil cloudUtil;
    /**
     * A ResultHandler on the UI thread; worker threads report to it with the message codes listed
     * above.
     */
    Handler handler;
    MainActivity mainActivity;

    EditText tenantCodeEdit;
    EditText operatorEdit;
    EditText passwordEdit;
    TextView operatorLabel;
    TextView normalLoginTab;
    TextView quickLoginTab;
    /**
     * Its visibility selects the mode: anything other than VISIBLE means quick login.
     */
    View normalLoginLayout;

    /** 本次登录的商户号、操作员与密码（快速登录时密码为本机保存的密文） */
    String tenantCode;
    String operatorCode;
    /**
     * In normal login this is the typed text, which loginCloud encrypts before sending. In quick
     * login it is the value read from the database, which is sent unchanged.
     */
    String operatorPassword;
    /**
     * Decides whether the password is encrypted before sending and whether it is saved as
     * OperatorPwd and token.
     */
    boolean quickLogin;
    /** 激活初始化的应答：产品类型与行业列表 */
    JSONObject extraJson;

    /** 应用商店服务，未绑定时为 null */
    IMSCService mscService;
    /** 要在应用商店打开的包名 */
    String appUpdate;
    /**
     * Kept so onDestroy can unbind; it stays null if onActivityCreated never ran.
     */
    private ServiceConnectionListener serviceConnection;

    void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_fragment_login, container, false);
        tenantCodeEdit = (EditText) view.findViewById(R.id.etTenantCode);
        operatorEdit = (EditText) view.findViewById(R.id.etOperator);
        passwordEdit = (EditText) view.findViewById(R.id.etPassword);
        operatorLabel = (TextView) view.findViewById(R.id.tvOperator);
        normalLoginTab = (TextView) view.findViewById(R.id.tvLoginNormal);
        quickLoginTab = (TextView) view.findViewById(R.id.tvLoginQuick);
        normalLoginLayout = view.findViewById(R.id.llLoginNormal);
        normalLoginTab.setOnClickListener(new NormalModeClickListener(this));
        quickLoginTab.setOnClickListener(new FasterModeClickListener(this));
        operatorEdit.setOnKeyListener(new EnterKeyHandler(this));
        passwordEdit.setOnKeyListener(new EnterKeyListener(this));
        view.findViewById(R.id.btnLogin).setOnClickListener(new ValidateClickListener(this));
        view.findViewById(R.id.btnClear).setOnClickListener(new ClearClickListener(this));
        view.findViewById(R.id.tvRegister).setOnClickListener(new RegisterClickListener(this));
        Button hideButton = (Button) view.findViewById(R.id.btnHideKeyboard);
        hideButton.setOnClickListener(new HideKeyboardClickListener(this));
        // post runs the runnable on the UI thread after onCreateView has returned.
        hideButton.post(new SquareWidthRunnable(this, hideButton));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application object holds the login session that every screen shares.
        appExt = (ApplicationExt) getActivity().getApplicationContext();
        cloudUtil = new CloudUtil(appExt);
        // Created before InitThread starts, because the thread posts its results here.
        handler = new ResultHandler(this);
        serviceConnection = new ServiceConnectionListener(this);
        // 应用商店（KoolCloud 终端才有）：绑定不上时 mscService 保持 null
        Intent store = new Intent(IMSCService.class.getName());
        store.setPackage("cn.koolcloud.ipos.appstore");
        appExt.bindService(store, serviceConnection, Context.BIND_AUTO_CREATE);
        // Started last, once appExt, cloudUtil and handler all exist.
        new InitThread(this).start();
    }

    @Override
    public void onDestroy() {
        // Guards the case where onActivityCreated never ran. unbindService throws
        // IllegalArgumentException for a connection that is not registered, so the exception is
        // caught.
        if (serviceConnection != null) {
            try {
                appExt.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /** 工作线程：填入上次登录的商户号与操作员，再检查新版本（结果以 1000 交给 handleVersionResponse） */
    static void runLoadSettings(final LoginFragment f) {
        // SysParms 按商户存，先取回上次登录的商户
        f.appExt.lastSyncTime = f.appExt.getSharedPreferences("cloudPos", Context.MODE_PRIVATE).getLong("LastLoginTenant", 0);
        final String tenant = PosDatabase.getSysParm("LastLoginTenant", "");
        final String operator = PosDatabase.getSysParm("LastLoginCode", "");
        // The fields are filled on the UI thread, and only when both are still empty, so text
        // typed while this thread ran is kept.
        f.tenantCodeEdit.post(new Runnable() {
            @Override
            public void run() {
                if (f.tenantCodeEdit.length() == 0 && f.operatorEdit.length() == 0) {
                    f.tenantCodeEdit.setText(tenant);
                    f.operatorEdit.setText(operator);
                }
            }
        });
        try {
            String versionName = f.appExt.getPackageManager().getPackageInfo(f.appExt.getPackageName(), 0).versionName;
            JSONObject request = new JSONObject();
            request.put("AppName", f.cloudUtil.AppName());
            request.put("PKV", f.cloudUtil.PKV());
            // A null result means the request failed; no version message is sent and the dialog is
            // skipped.
            JSONObject result = HttpApi.requestApi(f.appExt, "platform/api/clientsystem/version", request, f.handler);
            if (result != null) {
                Message message = f.handler.obtainMessage(1000);
                Bundle bundle = new Bundle();
                bundle.putString("VersionName", versionName);
                // getString throws when Version is missing; the catch below then only logs it, and
                // no message is sent.
                bundle.putString("VersionNew", result.getString("Version"));
                bundle.putString("MinVersion", result.optString("MinVersion"));
                // The length stays a string here; handleVersionResponse turns an empty one into 0.
                bundle.putString("length", result.optString("FileLength"));
                bundle.putString("URL", result.optString("URL"));
                bundle.putString("Message", result.optString("Message"));
                message.setData(bundle);
                f.handler.sendMessage(message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 登录按钮与回车：检查输入后显示进度并开始登录。有空的输入框时只把焦点移过去；
     * quiet 为 false 时另提示缺什么（清空按钮用 true）。
     */
    static void runDoLogin(LoginFragment f, boolean quiet) {
        // Example: on the quick tab the normal layout is hidden, so quick is true and the tenant
        // and password checks below are skipped.
        boolean quick = f.normalLoginLayout.getVisibility() != View.VISIBLE;
        String tenant = f.tenantCodeEdit.getText().toString().trim();
        String operator = f.operatorEdit.getText().toString().trim();
        String password = f.passwordEdit.getText().toString();
        EditText empty = null;
        int message = 0;
        // Only the first empty field is reported, in the order tenant, operator, password.
        // Example: in quick mode with an empty operator field, focus moves to operatorEdit and
        // CheckOperatorCode is shown unless quiet is true.
        if (!quick && tenant.length() == 0) {
            empty = f.tenantCodeEdit;
            message = R.string.CheckTenantCode;
        } else if (operator.length() == 0) {
            empty = f.operatorEdit;
            message = R.string.CheckOperatorCode;
        } else if (!quick && password.length() == 0) {
            empty = f.passwordEdit;
            message = R.string.CheckOperatorPwd;
        }
        if (empty != null) {
            empty.requestFocus();
            if (!quiet) {
                ToastUtil.show(f.getActivity(), f.getString(message), 2);
            }
            return;
        }
        // In quick mode the typed tenant and password are ignored and replaced with the saved
        // values.
        if (quick) {
            // 快速登录：商户为上次登录的商户，密码为下载到本机的操作员密码
            f.appExt.lastSyncTime = f.appExt.getSharedPreferences("cloudPos", Context.MODE_PRIVATE).getLong("LastLoginTenant", 0);
            tenant = PosDatabase.getSysParm("LastLoginTenant", "");
            password = PosDatabase.queryOperatorPwd(operator);
            // An empty stored password means this operator has no saved record on the device, so
            // the login stops here.
            if (TextUtils.isEmpty(password)) {
                f.operatorEdit.requestFocus();
                if (!quiet) {
                    ToastUtil.show(f.getActivity(), f.getString(R.string.CheckQuickOperator), 2);
                }
                return;
            }
        }
        // These must be set before ReloadThread starts, because loginCloud reads them on the
        // worker thread.
        f.quickLogin = quick;
        f.tenantCode = tenant;
        f.operatorCode = operator;
        f.operatorPassword = password;
        ProgressUtil.show(f.getActivity(), R.string.CheckLoginInfo);
        new ReloadThread(f).start();
    }

    /** 消息 28：清掉上一次的登录，在工作线程里登录 */
    static void runDoLogin(LoginFragment f) {
        new ResetStateThread(f).start();
    }

    /**
     * 工作线程：装了应用商店且平台上有新版本（启动时的版本检查所得）时先提示去商店更新（消息 39），
     * 取消后才登录（LoginInfoClickListener）；否则直接登录（消息 28）。
     */
    void checkPlatformUpdate(String packageName) {
        // Example: installed version 1.2, latest found 1.3, store bound: message 39. If the
        // version check has not filled appName, it stays empty and message 28 follows.
        try {
            String versionName = appExt.getPackageManager().getPackageInfo(packageName, 0).versionName;
            if (mscService != null && !TextUtils.isEmpty(ApplicationExt.appName)
                    && !ApplicationExt.appName.equals(versionName)) {
                appUpdate = packageName;
                handler.sendEmptyMessage(39);
                return;
            }
        } catch (Exception e) {
            // If packageName is not installed, getPackageInfo throws; the code falls through to an
            // ordinary login.
            e.printStackTrace();
        }
        handler.sendEmptyMessage(28);
    }

    /** 版本检查的应答：记下最新版本；有新版本且没有应用商店时提示下载安装包 */
    static void handleVersionResponse(LoginFragment f, Message msg) {
        ProgressUtil.dismiss();
        Bundle data = msg.getData();
        String versionName = data.getString("VersionName");
        String versionNew = data.getString("VersionNew");
        // Stored even when equal to the installed version, so checkPlatformUpdate can compare
        // against it later.
        ApplicationExt.appName = versionNew;
        // When a store is bound, the dialog is skipped; checkPlatformUpdate sends the user to the
        // store instead.
        if (TextUtils.isEmpty(versionNew) || versionNew.equals(versionName) || f.mscService != null) {
            return;
        }
        String length = data.getString("length");
        // Not cancelable, so the user must choose update now or later.
        new AlertDialog.Builder(f.getActivity())
                .setTitle(R.string.app_name)
                .setMessage(f.getString(R.string.version_found, versionNew, versionName) + "\n" + data.getString("Message"))
                .setPositiveButton(R.string.version_update_now,
                        new ConfirmClickListener(f, data.getString("URL"), TextUtils.isEmpty(length) ? 0 : Integer.parseInt(length)))
                .setNegativeButton(R.string.version_update_later, new NoOpClickListener(f))
                .setCancelable(false)
                .show();
    }

    /**
     * Uses 1002, the same code named for HttpApi's errors, with the text in obj.
     */
    private void sendError(String message) {
        Message msg = handler.obtainMessage(1002);
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 工作线程：握手（platform/api/clientsystem/shakehands）后登录（api/clientaccount/login），
     * 填好 ApplicationExt、CloudUtil 与系统参数，成功时发 1000。失败时 HttpApi 发 1001/1002。
     * 商户未激活时转去激活。
     */
    void loginCloud() {
        try {
            cloudUtil = new CloudUtil(appExt);
            JSONObject req = new JSONObject();
            req.put("AppName", cloudUtil.AppName());
            req.put("PKV", cloudUtil.PKV());
            // Tenant code and operator code are joined with a tab and encrypted as one value.
            req.put("TenantCode", cloudUtil.Encrypt(tenantCode + "\t" + operatorCode));
            JSONObject shake = HttpApi.requestApi(appExt, "platform/api/clientsystem/shakehands", req, handler);
            // A null reply means HttpApi has already posted the error.
            if (shake == null) {
                return;
            }
            // RegisterType "0" starts activation on its own thread instead of logging in.
            if ("0".equals(shake.optString("RegisterType"))) {
                new ActivateInitThread(this).start();
                return;
            }
            // getString throws when a field is missing; the outer catch then reports the exception
            // text as 1002.
            String hexOperatorId = shake.getString("HexOperatorId");
            String host = shake.getString("HostName");
            if (TextUtils.isEmpty(host)) {
                sendError(getString(R.string.login_host_failed));
                return;
            }
            host = host.trim().toLowerCase();
            if (!host.startsWith("http://") && !host.startsWith("https://")) {
                host = "http://" + host;
            }
            if (!host.endsWith("/")) {
                host = host + "/";
            }
            appExt.serverUrl = host;
            if (!cloudUtil.SetShakehands(shake.getString("Shakehands"))) {
                sendError(getString(R.string.login_shakehands_failed));
                return;
            }

            req = new JSONObject();
            cloudUtil.SetOperatorCode(operatorCode);
            req.put("AppName", cloudUtil.AppName());
            req.put("PKV", cloudUtil.PKV());
            req.put("SessionKey", cloudUtil.RequestShakehands());
            req.put("TenantCode", cloudUtil.RequestTenantCode());
            // An empty HexOperatorId sends the typed code; otherwise "Y" plus the hex id is sent.
            // Both are encrypted.
            req.put("OperatorCode", cloudUtil.Encrypt(TextUtils.isEmpty(hexOperatorId) ? operatorCode : "Y" + hexOperatorId));
            req.put("Password", quickLogin ? operatorPassword : cloudUtil.Encrypt(operatorPassword));
            JSONObject ret = HttpApi.requestWithTenant(appExt, "api/clientaccount/login", req, handler);
            if (ret == null) {
                return;
            }
            String tenantId = ret.getString("TenantId");
            String tenantName = ret.optString("TenantName");
            String tenant = ret.getString("TenantCode");
            String branchId = ret.getString("BranchId");
            String branchCode = ret.getString("BranchCode");
            String branchName = ret.getString("BranchName");
            // A JSON null or a missing TimeZone both fall back to the default zone.
            String timeZone = ret.isNull("TimeZone") ? DateUtil.DEFAULT_TIME_ZONE : ret.optString("TimeZone", DateUtil.DEFAULT_TIME_ZONE);
            String validDate = ret.getString("ValidDate");
            String id = ret.getString("OperatorId");
            String code = ret.getString("OperatorCode");
            String name = ret.getString("OperatorName");
            String isCashier = ret.getString("IsCashier");
            int posGrant = ret.getInt("PosGrant");
            int discountLimit = ret.getInt("DiscountLimit");

            // 有效期已过（或本机日期不对）：提示并可去设置日期，不进入
            String today = DateUtil.formatNow(new SimpleDateFormat("yyyy-MM-dd"));
            // Both sides are fixed-width yyyy-MM-dd strings, so string comparison orders them by
            // date; a shorter ValidDate skips this check.
            if (validDate.length() >= 10 && today.compareTo(validDate.substring(0, 10)) > 0) {
                Message msg = handler.obtainMessage(21);
                msg.obj = getString(R.string.login_expired, validDate.substring(0, 10));
                handler.sendMessage(msg);
                return;
            }
            // Both keys must be accepted. The || stops at the first failure, so SetCheckCode is
            // not called if SetUserKey fails.
            if (!cloudUtil.SetUserKey(ret.getString("TenantKey")) || !cloudUtil.SetCheckCode(ret.getString("LoginCode"))) {
                sendError(getString(R.string.login_key_failed));
                return;
            }
            cloudUtil.SetBranchCode(branchCode);
            cloudUtil.SetOperatorCode(code);

            // parseLong throws on a non-numeric id, and the outer catch reports it.
            appExt.lastSyncTime = Long.parseLong(tenantId);
            appExt.lastUpdateTime = Long.parseLong(branchId);
            appExt.username = code;
            appExt.operatorCode = code;
            appExt.operatorName = name;
            appExt.isUpdating = isCashier.equalsIgnoreCase("Y");
            appExt.screenWidth = posGrant;
            appExt.reserved = (short) discountLimit;
            // 操作员可否找零，与找零的上限（元）
            appExt.isEnabled = "Y".equalsIgnoreCase(ret.optString("IsAllowChange"));
            appExt.progressPercent = ret.optDouble("MaxChangeAmount", 0);
            // 后台补传账单时重新登录所用
            appExt.password = operatorCode;
            if (!quickLogin) {
                // Quick login leaves token as it was.
                appExt.token = operatorPassword;
            }

            // Compared before the new BranchCode is saved below; after a branch change, LastBillNo
            // is cleared.
            if (!branchCode.equalsIgnoreCase(PosDatabase.getSysParm("BranchCode", ""))) {
                PosDatabase.saveSysParm("LastBillNo", "");
            }
            // 单号里的终端代码（两位）：本机第一次登录时由设备号取得
            String clientCode = PosDatabase.getSysParm("ClientCode", "");
            if (TextUtils.isEmpty(clientCode) && getActivity() != null) {
                // The mask makes the hash non-negative before % 100. Example: hash -7 masks to
                // 2147483641, % 100 gives 41, which becomes "41". Without the mask it would be -7
                // and give "-7".
                clientCode = String.format("%02d", (CommonUtils.getDeviceId(getActivity()).hashCode() & 0x7fffffff) % 100);
            }
            // commit writes synchronously, so the tenant id is stored before the database work
            // starts.
            SharedPreferences.Editor editor = appExt.getSharedPreferences("cloudPos", Context.MODE_PRIVATE).edit();
            editor.putLong("LastLoginTenant", appExt.lastSyncTime);
            editor.commit();

            // Either all parameters are saved or the transaction is rolled back; finally closes
            // the database on both paths.
            try {
                PosDatabase.openDatabase();
                PosDatabase.beginTransaction();
                PosDatabase.saveSysParmNoTransaction("LastLoginTenant", tenant);
                PosDatabase.saveSysParmNoTransaction("LastLoginCode", operatorCode);
                if (!quickLogin) {
                    PosDatabase.saveSysParmNoTransaction("OperatorPwd", operatorPassword);
                }
                PosDatabase.saveSysParmNoTransaction("TenantCode", tenant);
                PosDatabase.saveSysParmNoTransaction("TenantName", tenantName);
                PosDatabase.saveSysParmNoTransaction("BranchId", branchId);
                PosDatabase.saveSysParmNoTransaction("BranchCode", branchCode);
                PosDatabase.saveSysParmNoTransaction("BranchName", branchName);
                PosDatabase.saveSysParmNoTransaction("ValidDate", validDate);
                PosDatabase.saveSysParmNoTransaction("OperatorId", id);
                PosDatabase.saveSysParmNoTransaction("OperatorCode", code);
                PosDatabase.saveSysParmNoTransaction("OperatorName", name);
                PosDatabase.saveSysParmNoTransaction("HTTPURL", appExt.serverUrl);
                PosDatabase.saveSysParmNoTransaction("DiscountLimit", String.valueOf(discountLimit));
                PosDatabase.saveSysParmNoTransaction("PosGrant", String.valueOf(posGrant));
                PosDatabase.saveSysParmNoTransaction("IsCashier", isCashier);
                PosDatabase.saveSysParmNoTransaction("TimeZone", timeZone);
                PosDatabase.saveSysParmNoTransaction("ClientCode", clientCode);
                // 商户在云端设的参数（支付宝、微信、储值卡、积分、建档、小票内容……）
                JSONObject parms = ret.optJSONObject("SysParms");
                // A missing SysParms object gives null keys, and the loop is skipped. Cloud
                // parameters are written after the fixed ones.
                for (Iterator<String> keys = parms == null ? null : parms.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    PosDatabase.saveSysParmNoTransaction(key, parms.getString(key));
                }
                PosDatabase.commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                PosDatabase.rollbackTransaction();
                sendError(String.valueOf(e.getMessage()));
                return;
            } finally {
                PosDatabase.closeDatabase();
            }
            // Sent only after the commit succeeds.
            handler.sendEmptyMessage(1000);
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null" rather than
            // failing.
            sendError(String.valueOf(e.getMessage()));
        }
    }
}
