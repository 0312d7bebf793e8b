/*
 * Hosts the start pager: a welcome page that moves to the login page after two seconds, the login
 * guide at start unless it has been hidden, and the download of a newer install package with a
 * progress line. uiHandler is a DownloadProgressHandler that schedules the start tasks and
 * receives progress from MainApkDownloadThread. downloadType holds the package length the progress
 * is measured against. From onCreate to onDestroy it listens for the hardware-keyboard broadcast
 * and opens the keyboard notice screen.
 */
package com.taltetro.cloud.pos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.rpos.R;

/**
 * 启动界面：欢迎页之后翻到登录页；登录页发现新版本时在这里下载安装包并显示进度。
 */
public class MainActivity extends FragmentActivity {

    ViewPager viewPager;
    /** 下载进度：MainApkDownloadThread 发 99/100/101 */
    Handler uiHandler;
    /** 安装包的长度（字节），进度的分母 */
    int downloadType;
    private View downloadLayout;
    private TextView downloadText;
    /** 接上硬件键盘（ApplicationExt 启动与配置变化时广播）：提示如何使用软键盘 */
    private final BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(MainActivity.this, CloseHardWareKeyboardUserGuidActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        uiHandler = new DownloadProgressHandler(this);
        downloadLayout = findViewById(R.id.llDownload);
        downloadText = (TextView) findViewById(R.id.tvDownload);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));
        viewPager.setOnPageChangeListener(new MainPageChangeListener(this));
        // 欢迎页停留两秒后翻到登录页
        uiHandler.postDelayed(new PagerAdvanceTask(this), 2000);
        // Posted, so the guide check runs after onCreate returns.
        uiHandler.post(new MainStartupTask(this));
        // Registered here and unregistered in onDestroy, so the pair stays balanced.
        registerReceiver(keyboardReceiver, new IntentFilter("com.taltetro.cloud.pos.HARDWARE_KEYBOARD_PLUG_IN"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(keyboardReceiver);
        super.onDestroy();
    }

    /** 开始拖动翻页时：标题换成将要显示的那一页的 */
    void configTitle() {
        setTitle(viewPager.getCurrentItem() == 0 ? R.string.login_title : R.string.app_name);
    }

    /** 启动后：没有勾选“下次不再显示”时打开登录帮助 */
    void runStartupTask() {
        // The stored flag defaults to false, so the guide opens on first start.
        if (!((ApplicationExt) getApplicationContext()).isGuideHiddenNextTime()) {
            Intent intent = new Intent(this, UserGuidingActivity.class);
            // The extra's name is SETTINGS_PREFS and its value is the preference key for the "do
            // not show next time" box.
            intent.putExtra(ApplicationExt.SETTINGS_PREFS, ApplicationExt.UGA_NOT_SHOW_NEXT_TIME_KEY);
            startActivity(intent);
        }
    }

    /** 下载新版本安装包，length 为安装包长度 */
    void startDownload(String url, int length) {
        downloadType = length;
        // Shows the progress line at 0% before any data arrives.
        handleStatus(2, getString(R.string.ProgressDownloading) + "    0%");
        new MainApkDownloadThread(this, url).start();
    }

    /** 2：显示或更新下载进度；1：隐藏 */
    void handleStatus(int status, String message) {
        // Status values other than 1 and 2 change nothing.
        if (status == 2) {
            downloadText.setText(message);
            downloadLayout.setVisibility(View.VISIBLE);
        } else if (status == 1) {
            downloadLayout.setVisibility(View.GONE);
        }
    }
}
