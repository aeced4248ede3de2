/*
 * Bottom-anchored dialog that resets a password with a phone number, SMS code and new password,
 * then logs in with that new password. Sending a code checks the number's length, starts a
 * 60-second countdown that locks the send button and requests a code. A reply with code "0" sets
 * isGetCode to 1, which the reset button requires. A successful reset goes into a password login
 * that saves the user id and token, notifies UserFragment's handler and closes the dialog. A
 * WeChat link offers authorization instead.
 */
package com.torroro.shadow.view.main;

import static com.torroro.shadow.util.RetrofitHTTP.createObservable;
import static com.torroro.shadow.util.RetrofitHTTP.createRequestBody;
import static com.torroro.shadow.util.RetrofitHTTP.replyHttpBean;
import static com.torroro.shadow.util.RetrofitHTTP.retrofitAPI;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanUserInfo;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.view.user.UserFragment;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.RequestBody;

public class ResetPwDialog extends DialogFragment {

    private Context context;
    private Button bt_sendCode;
    /**
     * 0 until a reset-code request comes back with code "0", then 1; nothing here sets it back, so
     * it stays 1 for this instance even if the phone number is changed afterwards.
     */
    private int isGetCode = 0;

    /***************验证码倒计时***************/
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Truncating division: 42,700 ms left shows as "42秒".
            String s = millisUntilFinished / 1000 + "秒";
            bt_sendCode.setText(s);
        }

        @Override
        public void onFinish() {
            // Unlocks the send button once the 60 seconds have run out.
            bt_sendCode.setText("发送验证码");
            bt_sendCode.setClickable(true);
            bt_sendCode.setEnabled(true);

            this.cancel();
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

        // Throws if there is no dialog; otherwise anchors the window to the bottom at full width
        // and content height.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FAFAFA"))); //设置 Dialog 背景颜色
        window.setGravity(Gravity.BOTTOM); //设置Dialog出现的位置在底部
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //设置Dialog宽高
        window.setWindowAnimations(R.style.dialog_anim_style); //为"获取焦点"和"失去焦点"设置动画
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_reset_pw, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Kept for the request callbacks, which use it after this method has returned.
        context = view.getContext();

        EditText et_phone = view.findViewById(R.id.ResetPw_et_phone);
        EditText et_code = view.findViewById(R.id.ResetPw_et_code);
        EditText et_password = view.findViewById(R.id.ResetPw_et_password);
        bt_sendCode = view.findViewById(R.id.ResetPw_bt_sendCode);

        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, MyUtil.APP_ID, false);

        //发送验证码
        bt_sendCode.setOnClickListener(v -> {
            String mobilePhone = et_phone.getText().toString();
            // Only the character count is checked; any other length is ignored without a message.
            if (mobilePhone.length() == 11) {
                // Locked for the whole 60 seconds, whatever the server answers.
                countDownTimer.start();
                bt_sendCode.setClickable(false);
                bt_sendCode.setEnabled(false);
                getResetPwCode(mobilePhone);
            }
        });

        //重置密码
        View bt_resetPw = view.findViewById(R.id.ResetPw_bt_resetPw);
        bt_resetPw.setOnClickListener(v -> {
            String phone = et_phone.getText().toString();
            String code = et_code.getText().toString();
            String password = et_password.getText().toString();
            // Needs an 11-character phone, a 6-character code, a non-empty password and isGetCode
            // at 1; unlike registration there is no agreement check.
            if (phone.length() == 11 && code.length() == 6
                    && !password.equals("") && isGetCode == 1) {
                resetPw(phone, code, password);
            }

            // This is the only message: after a successful code request, a wrong-length phone or
            // code or an empty password gives no feedback.
            if (isGetCode == 0) MyToast.t(context, "请先获取验证码");
        });

        //微信登录
        View tv_WXLogin = view.findViewById(R.id.ResetPw_tv_WXLogin);
        tv_WXLogin.setOnClickListener(v -> {
            if (wxApi.isWXAppInstalled()) {
                //发送授权登录信息
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The state is the current time in milliseconds; the dialog closes right after the
                // request is sent and does not wait for WeChat's answer.
                req.state = String.valueOf(System.currentTimeMillis());

                wxApi.sendReq(req);

                this.dismiss();
            } else MyToast.t(context, "请先安装微信");
        });
    }

    /**
     * Same exchange as the registration code, against the reset-code endpoint: reply code "0" sets
     * isGetCode to 1, and anything else shows the server's message.
     */
    private void getResetPwCode(String phone) {

        HashMap<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        RequestBody body = createRequestBody(map);

        createObservable(context, retrofitAPI.getResetPwCode(body))
                .subscribe(httpBean -> {
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Get Reset Password Code -> SUCCESS");
                        isGetCode = 1;
                    } else {
                        MyToast.t(context, httpBean.getMessage());
                    }
                })
                .isDisposed();
    }

    /**
     * Sends phone, code and new password; on a "0" reply it logs in with the new password, so the
     * user is signed in after a reset.
     */
    private void resetPw(String phone, String code, String pw) {

        HashMap<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        map.put("verifyCode", code);
        map.put("password", pw);
        RequestBody body = createRequestBody(map);

        createObservable(context, retrofitAPI.resetPw(body))
                .subscribe(httpBean -> {
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Reset Password -> SUCCESS");
                        pwLogin(phone, pw);
                    } else {
                        MyToast.t(context, httpBean.getMessage());
                    }
                })
                .isDisposed();
    }

    /**
     * When replyHttpBean returns null the dialog stays open; otherwise the data is parsed as
     * HttpBeanUserInfo and its id and token are saved.
     */
    private void pwLogin(String phone, String password) {

        HashMap<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        map.put("password", password);
        RequestBody body = createRequestBody(map);

        createObservable(context, retrofitAPI.pwLogin(body))
                .subscribe(httpBean -> {
                    String data = replyHttpBean(context, httpBean);
                    if (data != null) {
                        MyLog.e("Password Login -> SUCCESS");
                        HttpBeanUserInfo userInfo = new Gson().fromJson(data, HttpBeanUserInfo.class);
                        MyUtil.saveUserInfo(context, userInfo.getId(), userInfo.getToken());

                        // Message 3 is sent only if MyUtil.isLogin reports a login after the save;
                        // dismiss happens regardless.
                        if (MyUtil.isLogin()) UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(3));

                        this.dismiss();
                    }
                })
                .isDisposed();
    }
}
