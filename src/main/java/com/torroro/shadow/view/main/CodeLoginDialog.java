/*
 * A dialog for signing in with a phone number and a one-time SMS code, with a WeChat sign-in
 * shortcut. Sending a code starts a 60-second countdown on the send button and calls getLoginCode,
 * whose success sets isGetCode. The login button calls codeLogin only after that flag is set. A
 * successful codeLogin stores the returned id and token through MyUtil, sends what 3 to
 * UserFragment's handler if MyUtil then reports a login, and dismisses.
 */
package com.torroro.shadow.view.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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

/* 验证码登录对话框 */
public class CodeLoginDialog extends DialogFragment {
    private Context context;
    /**
     * Held as a field because the countdown callbacks update it; it is replaced each time the view
     * is recreated.
     */
    private Button bt_sendCode;
    /**
     * 0 until a code request succeeds, then 1. Nothing here sets it back, so it stays 1 for the
     * life of this fragment instance, including later showings.
     */
    private int isGetCode = 0;

    //验证码计时器
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String s = millisUntilFinished / 1000 + "秒";
            bt_sendCode.setText(s);
        }

        @Override
        public void onFinish() {
            bt_sendCode.setText("发送验证码");
            bt_sendCode.setClickable(true);
            bt_sendCode.setEnabled(true);
            cancel();
        }
    };

    /** The countdown stops with the view; a dialog shown again starts with a fresh button. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countDownTimer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FAFAFA")));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialog_anim_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_code_login, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        context = view.getContext();
        EditText phone_et = view.findViewById(R.id.codeLogin_et_phone);
        EditText code_et = view.findViewById(R.id.codeLogin_et_code);
        bt_sendCode = view.findViewById(R.id.codeLogin_bt_sendCode);
        // Used only by the WeChat button below; MainActivity registers the app id with WeChat.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, MyUtil.APP_ID, false);

        bt_sendCode.setOnClickListener(view1 -> {//发送验证码
            String mobilePhone = phone_et.getText().toString();
            // A code is requested only for exactly 11 characters; other lengths do nothing and
            // show no toast. The button is disabled before the request, so further taps cannot
            // send again while the countdown runs.
            if (mobilePhone.length() == 11) {
                countDownTimer.start();//开始计时
                bt_sendCode.setClickable(false);//设置按钮不可点击
                bt_sendCode.setEnabled(false);
                getLoginCode(mobilePhone);
            }
        });
        view.findViewById(R.id.codeLogin_bt_login).setOnClickListener(v -> {//登录
            String phone = phone_et.getText().toString();
            String verifyCode = code_et.getText().toString();
            // Login needs an 11-character phone, a 6-character code and an earlier successful code
            // request. The toast below depends only on the flag, so wrong lengths after a code was
            // obtained show nothing.
            if (phone.length() == 11 && verifyCode.length() == 6) {
                if (isGetCode == 1) {
                    codeLogin(phone, verifyCode);
                }
            }
            if (isGetCode == 0) MyToast.t(context, "请先获取验证码");
        });
        view.findViewById(R.id.codeLogin_tv_WXLogin).setOnClickListener(v -> {//微信登录
            if (iwxapi.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                // Asks WeChat for the user-info scope with the current time in milliseconds as
                // state, and closes the dialog as soon as the request is handed to WeChat.
                req.scope = "snsapi_userinfo";
                req.state = String.valueOf(System.currentTimeMillis());
                iwxapi.sendReq(req);
                dismiss();
            } else {
                MyToast.t(context, "请先安装微信");
            }
        });
    }

    private void getLoginCode(String mobilePhone) {
        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("mobilePhone", mobilePhone);
        RequestBody body = RetrofitHTTP.createRequestBody(infoMap);
        RetrofitHTTP.createObservable(context, RetrofitHTTP.retrofitAPI.getLoginCode(body))
                .subscribe(httpBean -> {
                    // Only code "0" marks a code as obtained; any other reply shows the server
                    // message, and the countdown keeps running either way.
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Get Login Code -> SUCCESS");
                        isGetCode = 1;
                    } else MyToast.t(context, httpBean.getMessage());
                })
                .isDisposed();
    }

    //验证码登录
    private void codeLogin(String mobilePhone, String verifyCode) {
        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("mobilePhone", mobilePhone);
        infoMap.put("verifyCode", verifyCode);
        RequestBody body = RetrofitHTTP.createRequestBody(infoMap);
        RetrofitHTTP.createObservable(context, RetrofitHTTP.retrofitAPI.codeLogin(body))
                .subscribe(httpBean -> {
                    // When replyHttpBean returns null nothing more happens, and the dialog stays
                    // open for another attempt.
                    String data = RetrofitHTTP.replyHttpBean(context, httpBean);
                    if (data != null) {
                        MyLog.e("Code Login -> SUCCESS");
                        HttpBeanUserInfo httpBeanUserInfo = new Gson().fromJson(data, HttpBeanUserInfo.class);
                        // The id and token are saved before the login check, so UserFragment is
                        // messaged only once MyUtil reports the user as logged in.
                        MyUtil.saveUserInfo(context, httpBeanUserInfo.getId(), httpBeanUserInfo.getToken());
                        if (MyUtil.isLogin())
                            UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(3));
                        dismiss();
                    }
                })
                .isDisposed();
    }
}
