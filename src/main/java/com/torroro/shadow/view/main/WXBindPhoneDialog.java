/*
 * Full-screen dialog that binds a phone number to a WeChat account identified by an openId and
 * then signs the user in. The openId travels in the fragment arguments and is read back when the
 * view is created. Sending a code checks the number's length, locks the send button for a
 * 60-second countdown and requests a code; a reply with code "0" sets isGetCode to 1, which the
 * bind button requires. A successful bind saves the returned id and token, notifies UserFragment's
 * handler and closes the dialog. The back key cannot close it.
 */
package com.torroro.shadow.view.main;

import static com.torroro.shadow.util.RetrofitHTTP.createObservable;
import static com.torroro.shadow.util.RetrofitHTTP.createRequestBody;
import static com.torroro.shadow.util.RetrofitHTTP.replyHttpBean;
import static com.torroro.shadow.util.RetrofitHTTP.retrofitAPI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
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
import com.torroro.shadow.bean.HttpBeanWXLogin;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.view.user.UserFragment;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.RequestBody;

public class WXBindPhoneDialog extends DialogFragment {

    /**
     * Passed to the server with the bind request. It is kept in the arguments, which the framework
     * restores when it recreates the fragment.
     */
    private String openId;
    private Context context;
    private Button bt_sendCode;
    /**
     * 0 until a bind-code request comes back with code "0", then 1 for the rest of this instance.
     */
    private int isGetCode = 0;

    /***************验证码倒计时***************/
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // 30,900 ms left truncates to "30秒".
            String s = millisUntilFinished / 1000 + "秒";
            bt_sendCode.setText(s);
        }

        @Override
        public void onFinish() {
            // Unlocks the send button after the 60 seconds have run out.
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

    /**
     * The framework recreates fragments through a public no-argument constructor; openId then
     * comes from the restored arguments.
     */
    public WXBindPhoneDialog() {
    }

    /**
     * Stores openId in the arguments rather than in the field; onViewCreated reads it back from
     * there.
     */
    public WXBindPhoneDialog(String openId) {
        Bundle arguments = new Bundle();
        arguments.putString("openId", openId);
        setArguments(arguments);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FAFAFA"))); //设置 Dialog 背景颜色
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //设置Dialog宽高
        window.setWindowAnimations(R.style.dialog_anim_style); //为"获取焦点"和"失去焦点"设置动画
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wxbind_phone, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        //设置返回键不关闭Dialog
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Returning true for every back key event consumes both the press and the release, so
            // back never closes the dialog; other keys keep their normal handling.
            dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }

        context = view.getContext();
        // requireArguments throws if no arguments were set, as when only the no-argument
        // constructor was used.
        openId = requireArguments().getString("openId");

        EditText et_phone = view.findViewById(R.id.wxBind_et_phone);
        EditText et_code = view.findViewById(R.id.wxBind_et_code);
        bt_sendCode = view.findViewById(R.id.wxBind_bt_sendCode);

        //发送验证码
        bt_sendCode.setOnClickListener(v -> {
            String mobilePhone = et_phone.getText().toString();
            // Only the length is checked; any other entry is ignored without a message.
            if (mobilePhone.length() == 11) {
                countDownTimer.start();
                bt_sendCode.setClickable(false);
                bt_sendCode.setEnabled(false);
                WXBandPhoneCode(mobilePhone);
            }
        });

        //微信绑定手机号
        View bt_bind = view.findViewById(R.id.wxBind_bt_bind);
        bt_bind.setOnClickListener(v -> {
            String phone = et_phone.getText().toString();
            String code = et_code.getText().toString();
            // Needs an 11-character phone, a 6-character code and isGetCode at 1.
            if (phone.length() == 11 && code.length() == 6 && isGetCode == 1) {
                WXBandPhone(phone, code, openId);
            }

            // This is the only message; wrong lengths after a successful code request give no
            // feedback.
            if (isGetCode == 0) MyToast.t(context, "请先获取验证码");
        });
    }

    /**
     * Requests a bind code; reply code "0" sets isGetCode to 1, and anything else shows the
     * server's message.
     */
    private void WXBandPhoneCode(String phone) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        RequestBody body = createRequestBody(map);

        createObservable(context, retrofitAPI.WXBandPhoneCode(body))
                .subscribe(httpBean -> {
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Get WX BandPhone Code -> SUCCESS");
                        isGetCode = 1;
                    } else {
                        MyToast.t(context, httpBean.getMessage());
                    }
                })
                .isDisposed();
    }

    /**
     * Sends phone, code and openId. If replyHttpBean returns null the dialog stays open; otherwise
     * the data is parsed as HttpBeanWXLogin.
     */
    private void WXBandPhone(String phone, String code, String openId) {

        HashMap<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        map.put("verifyCode", code);
        map.put("openId", openId);
        RequestBody body = createRequestBody(map);

        createObservable(context, retrofitAPI.WXBandPhone(body))
                .subscribe(httpBean -> {
                    String data = replyHttpBean(context, httpBean);
                    if (data != null) {
                        MyLog.e("WX BandPhone -> SUCCESS");
                        HttpBeanWXLogin bean = new Gson().fromJson(data, HttpBeanWXLogin.class);
                        // The id is converted with MyUtil.objectToInt and the token turned into a
                        // string before both are saved.
                        MyUtil.saveUserInfo(context, MyUtil.objectToInt(bean.getId()), bean.getToken().toString());

                        // Message 3 is sent only when MyUtil.isLogin reports a login after the
                        // save; the dialog closes regardless.
                        if (MyUtil.isLogin()) UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(3));

                        this.dismiss();
                    }
                })
                .isDisposed();
    }
}
