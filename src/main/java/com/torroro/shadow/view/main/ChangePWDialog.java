/*
 * A bottom-anchored dialog in which a signed-in user changes their password. The view is inflated
 * in onCreateView and wired in onViewCreated, and onStart styles the window once the dialog
 * exists. A tap on the reset button checks the three fields on the device and only then calls
 * changePW. changePW posts the phone number and both passwords with the stored token and user id,
 * and closes the dialog when the server answers with code "0".
 */
package com.torroro.shadow.view.main;

import android.annotation.SuppressLint;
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
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.torroro.shadow.view.user.UserInfoActivity;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.RequestBody;

/* 修改密码对话框 */
public class ChangePWDialog extends DialogFragment {
    /**
     * Set from the inflated view in onViewCreated; the toasts in changePW use it, so requests can
     * only be sent after the view exists.
     */
    private Context context;

    @Override
    public void onStart() {
        super.onStart();
        // The window is styled here because the dialog's window is set up by onStart;
        // requireNonNull throws if the fragment is ever shown without a dialog.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FAFAFA")));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialog_anim_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_change_pw, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        context = view.getContext();
        EditText oldPassword_et = view.findViewById(R.id.ChangePw_et_oldPassword);
        EditText newPassword1_et = view.findViewById(R.id.ChangePw_et_newPassword1);
        EditText newPassword2_et = view.findViewById(R.id.ChangePw_et_newPassword2);

        view.findViewById(R.id.ChangePw_bt_resetPw).setOnClickListener(view1 -> {//修改密码
            String oldPassword = oldPassword_et.getText().toString();
            String newPassword1 = newPassword1_et.getText().toString();
            String newPassword2 = newPassword2_et.getText().toString();
            // All three fields must be non-empty and both new entries must match, e.g. "abc1" and
            // "abc2" give the mismatch toast and send nothing. The account is the phone number
            // held by UserInfoActivity.
            if (!oldPassword.equals("") && !newPassword1.equals("") && !newPassword2.equals("")) {
                if (newPassword1.equals(newPassword2)) {
                    changePW(UserInfoActivity.phone, oldPassword, newPassword1);
                } else MyToast.t(context, "请输入相同的新密码");
            } else MyToast.t(context, "请输入您的密码");
        });

    }

    //修改密码
    private void changePW(String mobilePhone, String oldPassword, String newPassword) {
        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("mobilePhone", mobilePhone);
        infoMap.put("password", oldPassword);
        // The old password goes under "password" and the new one under "passwords"; the
        // confirmation copy is not sent.
        infoMap.put("passwords", newPassword);
        RequestBody body = RetrofitHTTP.createRequestBody(infoMap);
        RetrofitHTTP.createObservable(context, RetrofitHTTP.retrofitAPI.changePW(MyUtil.token, MyUtil.userID, body))
                .subscribe(httpBean -> {
                    // The server message is shown on success and failure alike. Only code "0"
                    // closes the dialog, so a rejected old password leaves the fields in place for
                    // another try.
                    MyToast.t(context, httpBean.getMessage());
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Change Password -> SUCCESS");
                        dismiss();
                    }
                }).isDisposed();
    }
}
