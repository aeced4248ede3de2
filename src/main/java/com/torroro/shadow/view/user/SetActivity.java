/*
 * Offers two actions. The version check fetches the latest version and either reports it is
 * current or opens its download address in a viewer. Signing out clears the stored user, sends
 * message 4 to UserFragment's handler and closes the screen.
 */
package com.torroro.shadow.view.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanVersion;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.google.gson.Gson;

//设置：检查更新与退出登录
public class SetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        // The check runs only when the version text is tapped, never on opening.
        findViewById(R.id.set_tv_version).setOnClickListener(v -> findVersion());

        //退出登录
        findViewById(R.id.set_bt_signOut).setOnClickListener(v -> {
            // Clears the stored user before notifying UserFragment, so it sees the signed-out
            // state when it reacts.
            MyUtil.clearUserInfo(this);
            UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(4));
            finish();
        });

        //返回
        findViewById(R.id.set_ib_back).setOnClickListener(v -> finish());
    }

    //检查更新：有新版本时打开下载地址
    private void findVersion() {
        RetrofitHTTP.createObservable(this, RetrofitHTTP.retrofitAPI.findVersion())
                .subscribe(httpBean -> {
                    String data = RetrofitHTTP.replyHttpBean(this, httpBean);
                    if (data != null) {
                        MyLog.e("Find Version -> SUCCESS");
                        HttpBeanVersion version = new Gson().fromJson(data, HttpBeanVersion.class);
                        String current = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        // Only an exact string match counts as current. For example, installed
                        // "1.2" against server "1.3", or even against "1.2.0", opens the address.
                        if (current.equals(version.getVersion())) MyToast.t(this, "已是最新版本");
                        else startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(version.getAddress())));
                    }
                }).isDisposed();
    }
}
