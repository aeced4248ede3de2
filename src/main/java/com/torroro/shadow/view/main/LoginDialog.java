/*
 * A dialog for password sign-in that also routes to the other account dialogs. The login button
 * checks the fields and calls pwLogin, which on a non-null reply stores the id and token through
 * MyUtil and sends what 3 to UserFragment's handler. The code-login, register and forgot-password
 * buttons dismiss this dialog and post what 1, 2 and 3 to MainActivity's handler, which opens the
 * matching dialog. The WeChat button sends an auth request instead.
 */
package com.torroro.shadow.view.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanUserInfo;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.torroro.shadow.view.user.UserFragment;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.RequestBody;

/* 密码登录对话框 */
public class LoginDialog extends DialogFragment {
    private Context context;

    @Override
    public void onStart() {
        super.onStart();
        // The window is styled once the dialog exists: pinned to the bottom, full width, wrapping
        // its content, with the shared dialog animation.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FAFAFA")));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialog_anim_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        context = view.getContext();
        EditText phone_et = view.findViewById(R.id.login_et_phone);
        EditText password_et = view.findViewById(R.id.login_et_password);

        // Used only by the WeChat button; MainActivity registers the app id with WeChat.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, MyUtil.APP_ID, false);

        view.findViewById(R.id.login_bt_login).setOnClickListener(view1 -> {//登录
            String phone = phone_et.getText().toString();
            String password = password_et.getText().toString();
            // The request goes out only for an 11-character phone and a non-empty password.
            // Otherwise one toast names the first problem, phone before password, e.g. a 10-digit
            // number with an empty password reports only the phone.
            if (phone.length() == 11 && !password.equals("")) pwLogin(phone, password);
            if (phone.length() != 11) MyToast.t(context, "请输入正确的手机号格式");
            else if (password.equals("")) MyToast.t(context, "请输入密码");
        });
        view.findViewById(R.id.login_tv_WXLogin).setOnClickListener(v -> {//微信登录
            if (iwxapi.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The state is the current time in milliseconds, and the dialog closes as soon as
                // the request is handed to WeChat.
                req.state = String.valueOf(System.currentTimeMillis());
                iwxapi.sendReq(req);
                dismiss();
            } else {
                MyToast.t(context, "请先安装微信");
            }
        });
        view.findViewById(R.id.login_bt_codeLogin).setOnClickListener(view1 -> {//跳转验证码登录
            // Each routing button closes this dialog and then asks MainActivity by message number
            // to open the next one: 1 code login, 2 register, 3 password reset. The message is
            // handled on the main looper after this click returns.
            dismiss();
            MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(1));
        });
        view.findViewById(R.id.login_bt_register).setOnClickListener(view1 -> {//注册
            dismiss();
            MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(2));
        });
        view.findViewById(R.id.login_bt_forgotPw).setOnClickListener(view1 -> {//重置密码
            dismiss();
            MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(3));
        });
    }

    //密码登录
    private void pwLogin(String mobilePhone, String password) {
        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("mobilePhone", mobilePhone);
        infoMap.put("password", password);
        RequestBody body = RetrofitHTTP.createRequestBody(infoMap);
        RetrofitHTTP.createObservable(context, RetrofitHTTP.retrofitAPI.pwLogin(body))
                .subscribe(httpBean -> {
                    // A null result from replyHttpBean leaves the dialog open for another attempt.
                    String data = RetrofitHTTP.replyHttpBean(context, httpBean);
                    if (data != null) {
                        MyLog.e("Password Login -> SUCCESS");
                        HttpBeanUserInfo httpBeanUserInfo = new Gson().fromJson(data, HttpBeanUserInfo.class);
                        // The id and token are saved before the login check, so UserFragment's
                        // handler is messaged only once MyUtil reports a login.
                        MyUtil.saveUserInfo(context, httpBeanUserInfo.getId(), httpBeanUserInfo.getToken());
                        if (MyUtil.isLogin())
                            UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(3));
                        dismiss();
                    }
                })
                .isDisposed();
    }
}
