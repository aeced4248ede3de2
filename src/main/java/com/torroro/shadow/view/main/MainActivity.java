/*
 * The main screen: a two-tab pager (home and user) plus a hub that opens the account dialogs when
 * asked. Other screens post Message.what codes 0 to 4 to the static handler, and handleMessage
 * shows the login, code-login, register, reset-password or WeChat phone-binding dialog. On
 * creation it also shows the welcome dialog while the "isAgree" preference is absent. It registers
 * the app with WeChat and registers it again whenever WeChat's refresh broadcast arrives.
 */
package com.torroro.shadow.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.torroro.shadow.R;
import com.torroro.shadow.adapter.MainFragmentAdapter;
import com.torroro.shadow.util.MyUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MainActivity extends AppCompatActivity implements Handler.Callback {
    /**
     * Each dialog instance is created once per activity and reused for every request, so its
     * fields survive between showings.
     */
    private final WelcomeDialog welcomeDialog = new WelcomeDialog();
    private final LoginDialog loginDialog = new LoginDialog();
    private final CodeLoginDialog codeLoginDialog = new CodeLoginDialog();
    private final RegisterDialog registerDialog = new RegisterDialog();
    private final ResetPwDialog resetPwDialog = new ResetPwDialog();
    /**
     * Replaced in each onCreate by a handler on the main looper with this activity as callback, so
     * messages reach the newest instance.
     */
    public static Handler handler;
    /** Registered in onCreate, unregistered in onDestroy. */
    private BroadcastReceiver weChatRefreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager2 viewPager2 = findViewById(R.id.main_viewPager2);
        TabLayout tabLayout = findViewById(R.id.main_tabLayout);
        handler = new Handler(getMainLooper(), this);
        SharedPreferences sharedPreferences = getSharedPreferences("welcome", MODE_PRIVATE);
        String isAgree = sharedPreferences.getString("isAgree", null);
        // Only a missing "isAgree" key shows the welcome dialog; the stored value itself is not
        // examined.
        if (isAgree == null) welcomeDialog.show(getSupportFragmentManager(), "welcomeDialog");

        MyUtil.updateUserInfo(this);

        // With two pages, a limit of 1 keeps both tab fragments alive while switching.
        viewPager2.setOffscreenPageLimit(1);
        viewPager2.setAdapter(new MainFragmentAdapter(this));
        tabLayout.setTabIconTint(ContextCompat.getColorStateList(this, R.color.main_color_list));
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> {
            // Positions past 1 get no icon or text; the adapter decides how many pages exist.
            if (position == 0) tab.setIcon(R.mipmap.main_home).setText("首页");
            else if (position == 1) tab.setIcon(R.mipmap.main_user).setText("我的");
        });
        tabLayoutMediator.attach();

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, MyUtil.APP_ID, false);
        iwxapi.registerApp(MyUtil.APP_ID);
        // The receiver is kept in a field so onDestroy can unregister it; each refresh broadcast
        // registers the app id again.
        this.registerReceiver(weChatRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                iwxapi.registerApp(MyUtil.APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(weChatRefreshReceiver);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        int what = msg.what;
        if (what == 0) {//打开登录窗口
            // isAdded stops an instance that is already attached from being shown again, e.g. when
            // the same code is posted twice in a row.
            if (!loginDialog.isAdded()) loginDialog.show(getSupportFragmentManager(), "loginDialog");
        } else if (what == 1) {//打开验证码登录窗口
            if (!codeLoginDialog.isAdded())
                codeLoginDialog.show(getSupportFragmentManager(), "codeLoginDialog");
        } else if (what == 2) {//打开注册窗口
            if (!registerDialog.isAdded())
                registerDialog.show(getSupportFragmentManager(), "registerDialog");
        } else if (what == 3) {//打开重置密码窗口
            if (!resetPwDialog.isAdded())
                resetPwDialog.show(getSupportFragmentManager(), "resetPwDialog");
        } else if (what == 4) {//打开手机绑定窗口
            // Code 4 carries the WeChat openId in obj and builds a new dialog each time, so it
            // skips the isAdded check the reused dialogs get.
            String openId = (String) msg.obj;
            new WXBindPhoneDialog(openId).show(getSupportFragmentManager(), "wXBindPhoneDialog");
        }
        // Returning false lets the Handler's own handleMessage run as well; it has no override
        // here.
        return false;
    }
}
