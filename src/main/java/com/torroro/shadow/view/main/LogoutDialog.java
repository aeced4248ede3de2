/*
 * A dialog that confirms a logout with an SMS code sent to the current user's phone. The phone is
 * taken from UserInfoActivity and shown read-only. Tapping send starts a 60-second countdown and
 * calls getLogoutCode, whose success sets isGetCode. The logout button calls logout only with a
 * 6-character code after that. A successful logout sends what 4 to UserFragment's handler, clears
 * the stored user info and dismisses.
 */
package com.torroro.shadow.view.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.torroro.shadow.R;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.torroro.shadow.view.user.UserFragment;
import com.torroro.shadow.view.user.UserInfoActivity;

import java.util.HashMap;

import okhttp3.RequestBody;

/* 注销对话框 */
public class LogoutDialog extends DialogFragment {
    private Context context;
    private Button bt_sendCode;
    /**
     * 0 until a code request succeeds, then 1. Nothing here sets it back, so it stays 1 for the
     * life of this fragment instance.
     */
    private int isGetCode = 0;

    //验证码计时器
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds by integer division, e.g. 12,700 ms left shows "12秒".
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_logout, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        context = view.getContext();
        TextView phone_tv = view.findViewById(R.id.logout_tv_phone);
        EditText code_et = view.findViewById(R.id.logout_et_code);
        bt_sendCode = view.findViewById(R.id.logout_bt_sendCode);
        Button bt_logout = view.findViewById(R.id.logout_bt_logout);
        // Read once when the view is built; both requests use this captured value.
        String phone = UserInfoActivity.phone;
        phone_tv.setText(phone);

        bt_sendCode.setOnClickListener(v -> {
            // There is no phone check here, so every tap while the button is enabled starts the
            // countdown and sends a request.
            countDownTimer.start();//开始计时
            bt_sendCode.setClickable(false);//设置按钮不可点击
            bt_sendCode.setEnabled(false);
            getLogoutCode(phone);
        });

        bt_logout.setOnClickListener(v -> {
            String verifyCode = code_et.getText().toString();
            if (verifyCode.length() == 6) {
                if (isGetCode == 1) logout(phone, verifyCode);
            }
            // Exactly one toast explains a refusal, with code length checked first, e.g. a 4-digit
            // code reports the format even when no code was requested.
            if (verifyCode.length() != 6) MyToast.t(context, "请输入格式正确的验证码");
            else if (isGetCode != 1) MyToast.t(context, "请先获取验证码");
        });
    }

    //获取注销验证码
    private void getLogoutCode(String mobilePhone) {
        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("mobilePhone", mobilePhone);
        RequestBody body = RetrofitHTTP.createRequestBody(infoMap);
        RetrofitHTTP.createObservable(context, RetrofitHTTP.retrofitAPI.getLogoutCode(body))
                .subscribe(httpBean -> {
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Get Logout Code -> SUCCESS");
                        isGetCode = 1;
                    } else MyToast.t(context, httpBean.getMessage());
                })
                .isDisposed();
    }


    //注销
    private void logout(String phone, String verifyCode) {
        HashMap<String, String> infoMap = new HashMap<>();
        // The phone goes under "mobile" here rather than "mobilePhone" as in the code request, and
        // the stored token and user id travel with it.
        infoMap.put("mobile", phone);
        infoMap.put("verifyCode", verifyCode);
        RequestBody body = RetrofitHTTP.createRequestBody(infoMap);
        RetrofitHTTP.createObservable(context, RetrofitHTTP.retrofitAPI.logout(MyUtil.token, MyUtil.userID, body))
                .subscribe(httpBean -> {
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Logout -> SUCCESS");
                        MyToast.t(context, "注销成功");
                        // UserFragment is messaged before the local user info is cleared; a
                        // failure shows the server message and leaves the dialog open.
                        UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(4));
                        MyUtil.clearUserInfo(context);
                        dismiss();
                    } else MyToast.t(context, httpBean.getMessage());
                })
                .isDisposed();
    }
}
