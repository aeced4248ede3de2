/*
 * Bottom-anchored dialog for creating an account with a phone number, SMS code, username, password
 * and optional invitation code. Tapping the send button checks the number's length, starts a
 * 60-second countdown that locks the button, and asks the server for a code. A reply with code "0"
 * sets isGetCode to 1, which the register button requires. A successful register call goes
 * straight into a password login with the same phone and password, which saves the user id and
 * token, notifies UserFragment's handler and closes the dialog. The dialog also opens the two
 * agreement pages and can start a WeChat authorization instead.
 */
package com.torroro.shadow.view.main;

import static com.torroro.shadow.util.RetrofitHTTP.createObservable;
import static com.torroro.shadow.util.RetrofitHTTP.createRequestBody;
import static com.torroro.shadow.util.RetrofitHTTP.replyHttpBean;
import static com.torroro.shadow.util.RetrofitHTTP.retrofitAPI;

import android.content.Context;
import android.content.Intent;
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
import android.widget.CheckBox;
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

public class RegisterDialog extends DialogFragment {

    /**
     * Set in onViewCreated; the request callbacks below use it for toasts and for saving login
     * data after that method has returned.
     */
    private Context context;
    private Button bt_sendCode;
    /**
     * 0 until a code request comes back with code "0", then 1; nothing in this class sets it back,
     * so one successful request unlocks registering for the life of this instance.
     */
    private int isGetCode = 0;

    /***************验证码倒计时***************/
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,400 ms left shows as "59秒"; the timer runs 60
            // seconds in 1-second ticks.
            String s = millisUntilFinished / 1000 + "秒";
            bt_sendCode.setText(s);
        }

        @Override
        public void onFinish() {
            // Restores the label and unlocks the button that the send listener locked, so a new
            // code can be requested once the 60 seconds are over.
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

        // requireNonNull throws if the fragment has no dialog; otherwise the window is anchored to
        // the bottom at full width and content height.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FAFAFA"))); //设置 Dialog 背景颜色
        window.setGravity(Gravity.BOTTOM); //设置Dialog出现的位置在底部
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //设置Dialog宽高
        window.setWindowAnimations(R.style.dialog_anim_style); //为"获取焦点"和"失去焦点"设置动画
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_register, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Kept in the field because the network callbacks run later and need it.
        context = view.getContext();

        EditText et_phone = view.findViewById(R.id.register_et_phone);
        EditText et_code = view.findViewById(R.id.register_et_code);
        bt_sendCode = view.findViewById(R.id.register_bt_sendCode);
        EditText et_username = view.findViewById(R.id.register_et_userName);
        EditText et_password = view.findViewById(R.id.register_et_password);
        EditText et_invitationCode = view.findViewById(R.id.register_et_invitationCode);
        CheckBox cb_AgreeRule = view.findViewById(R.id.register_cb_agree);

        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, MyUtil.APP_ID, false);

        //发送验证码
        bt_sendCode.setOnClickListener(v -> {
            String mobilePhone = et_phone.getText().toString();
            // Only the length is checked, so any 11 characters pass; any other length does nothing
            // and shows no message.
            if (mobilePhone.length() == 11) {
                // The button is locked before the request goes out and stays locked for the whole
                // countdown, even if the server rejects the number.
                countDownTimer.start();
                bt_sendCode.setClickable(false);
                bt_sendCode.setEnabled(false);
                getRegisterCode(mobilePhone);
            }
        });

        //完成注册
        View bt_register = view.findViewById(R.id.register_bt_register);
        bt_register.setOnClickListener(v -> {
            String phone = et_phone.getText().toString();
            String code = et_code.getText().toString();
            String username = et_username.getText().toString();
            String password = et_password.getText().toString();
            String invitationCode = et_invitationCode.getText().toString();
            // All six conditions must hold: an 11-character phone, a 6-character code, non-empty
            // username and password, the agreement box ticked and isGetCode at 1; the invitation
            // code may be empty.
            if (phone.length() == 11 && code.length() == 6
                    && !username.equals("") && !password.equals("")
                    && cb_AgreeRule.isChecked() && isGetCode == 1) {
                register(phone, code, username, password, invitationCode);
            }

            // Runs whether or not register was called and covers only two of the failed
            // conditions: with isGetCode at 1 and the box ticked, a wrong-length phone or code or
            // an empty field gets no message.
            if (isGetCode == 0) MyToast.t(context, "请先获取验证码");
            else if (!cb_AgreeRule.isChecked()) MyToast.t(context, "请阅读《用户协议》《隐私协议》并勾选");
        });

        //用户协议
        View tv_userAgreement = view.findViewById(R.id.register_tv_userAgreement);
        tv_userAgreement.setOnClickListener(v -> {
            // Passes type 1 to RuleActivity, which requests that rule type from the server; the
            // privacy link below passes 2.
            startActivity(new Intent(context, RuleActivity.class).putExtra("type", 1));
        });

        //隐私协议
        View tv_privacyAgreement = view.findViewById(R.id.register_tv_privacyAgreement);
        tv_privacyAgreement.setOnClickListener(v -> {
            startActivity(new Intent(context, RuleActivity.class).putExtra("type", 2));
        });

        //微信登录
        View tv_WXLogin = view.findViewById(R.id.register__tv_WXLogin);
        tv_WXLogin.setOnClickListener(v -> {
            if (wxApi.isWXAppInstalled()) {
                //发送授权登录信息
                SendAuth.Req req = new SendAuth.Req();
                // Asks for the user-info scope; the state carries the current time in
                // milliseconds.
                req.scope = "snsapi_userinfo";
                req.state = String.valueOf(System.currentTimeMillis());

                // Nothing in this dialog waits for WeChat's answer; it closes as soon as the
                // request is sent.
                wxApi.sendReq(req);
                this.dismiss();
            } else MyToast.t(context, "请先安装微信");
        });

    }

    /**
     * Posts the phone number to the registration-code endpoint; reply code "0" sets isGetCode to
     * 1, and any other code shows the server's message instead.
     */
    private void getRegisterCode(String phone) {

        HashMap<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        RequestBody body = createRequestBody(map);

        createObservable(context, retrofitAPI.getRegisterCode(body))
                .subscribe(httpBean -> {
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Get Register Code -> SUCCESS");
                        isGetCode = 1;
                    } else {
                        MyToast.t(context, httpBean.getMessage());
                    }
                })
                .isDisposed();
    }

    /**
     * Sends all five fields, with the invitation code as recommendCode even when it is empty; on a
     * "0" reply it logs in with the same phone and password, so the new account is signed in
     * without a second step.
     */
    private void register(String phone, String code, String username, String pw, String inv) {

        HashMap<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        map.put("verifyCode", code);
        map.put("username", username);
        map.put("password", pw);
        map.put("recommendCode", inv);
        RequestBody body = createRequestBody(map);

        createObservable(context, retrofitAPI.register(body))
                .subscribe(httpBean -> {
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Register -> SUCCESS");
                        pwLogin(phone, pw);
                    } else {
                        MyToast.t(context, httpBean.getMessage());
                    }
                })
                .isDisposed();
    }

    /**
     * Logs in with phone and password. When replyHttpBean returns null, nothing else happens and
     * the dialog stays open; otherwise the data is parsed as HttpBeanUserInfo and its id and token
     * are saved.
     */
    private void pwLogin(String phone, String pw) {

        HashMap<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        map.put("password", pw);
        RequestBody body = createRequestBody(map);

        createObservable(context, retrofitAPI.pwLogin(body))
                .subscribe(httpBean -> {
                    String data = replyHttpBean(context, httpBean);
                    if (data != null) {
                        MyLog.e("Password Login -> SUCCESS");
                        HttpBeanUserInfo userInfo = new Gson().fromJson(data, HttpBeanUserInfo.class);
                        MyUtil.saveUserInfo(context, userInfo.getId(), userInfo.getToken());

                        // Message 3 goes to UserFragment's handler only when MyUtil.isLogin
                        // reports a login after the save; the dialog closes either way.
                        if (MyUtil.isLogin()) UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(3));

                        this.dismiss();
                    }
                })
                .isDisposed();
    }
}
