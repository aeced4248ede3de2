/*
 * Full-screen dialog that asks the user to accept the user and privacy agreements before use. The
 * back key cannot close it, and the start button closes it only when the agreement box is ticked.
 * On that path it records acceptance in the "welcome" shared preferences. The two links open
 * RuleActivity with rule type 1 or 2.
 */
package com.torroro.shadow.view.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torroro.shadow.R;
import com.torroro.shadow.util.MyToast;

import java.util.Objects;

public class WelcomeDialog extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();

        // Throws if there is no dialog; otherwise the window fills the screen in both directions.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FAFAFA"))); //设置 Dialog 背景颜色
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //设置Dialog宽高
        window.setWindowAnimations(R.style.dialog_anim_style); //为"获取焦点"和"失去焦点"设置动画
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_welcome, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        //设置返回键不关闭Dialog
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Returning true for every back key event consumes it, so back never dismisses the
            // dialog; other keys keep their default handling.
            dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }

        // A local is enough here because every use is inside listeners created in this method.
        Context context = view.getContext();

        CheckBox cb_AgreeRule = view.findViewById(R.id.welcome_cb_agree);

        //用户协议
        View tv_userAgreement = view.findViewById(R.id.welcome_tv_userAgreement);
        tv_userAgreement.setOnClickListener(v -> {
            // Type 1 here and type 2 below make RuleActivity load the matching rule from the
            // server.
            startActivity(new Intent(context, RuleActivity.class).putExtra("type", 1));
        });

        //隐私协议
        View tv_privacyAgreement = view.findViewById(R.id.welcome_tv_privacyAgreement);
        tv_privacyAgreement.setOnClickListener(v -> {
            startActivity(new Intent(context, RuleActivity.class).putExtra("type", 2));
        });

        //开始使用
        View bt_begin = view.findViewById(R.id.welcome_bt_beginUse);
        bt_begin.setOnClickListener(v -> {
            if (cb_AgreeRule.isChecked()) {
                // Writes the string "0" under "isAgree" in the private "welcome" preferences.
                // apply updates memory at once and writes to disk in the background, so the
                // dismiss that follows does not wait for the write.
                context.getSharedPreferences("welcome", Context.MODE_PRIVATE).edit().putString("isAgree", "0").apply();
                this.dismiss();
            } else MyToast.t(context, "请先阅读协议并勾选");
        });
    }
}
