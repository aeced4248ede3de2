/*
 * Shows the resolution choices from a first download reply as a full-width panel at the bottom of
 * the screen and reports the pick back to HomeFragment. The result travels through the static what
 * and obj fields: the audio option sets them, and onDismiss posts them to HomeFragment.handler and
 * then resets them, so a plain close sends what 0, which only re-enables the download button.
 */
package com.torroro.shadow.view.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.adapter.ResolutionAdapter;
import com.torroro.shadow.bean.HttpBeanResolution;
import com.torroro.shadow.view.user.UserFragment;

import java.util.Objects;

public class ResolutionDialog extends DialogFragment {

    private final Context context;
    private final HttpBeanResolution beanResolution;
    /**
     * Read only in onDismiss; being public and static, code outside this dialog can set the result
     * before dismissing.
     */
    public static int what = 0;
    public static String obj = "";

    /**
     * The system recreates a shown dialog through this one, without the choices, so it closes and
     * the link can be sent again.
     */
    public ResolutionDialog() {
        this(null, null);
    }

    public ResolutionDialog(Context context, HttpBeanResolution beanResolution) {
        this.context = context;
        this.beanResolution = beanResolution;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied here, after super.onStart, once the dialog and its window
        // exist; requireNonNull throws if the fragment has no dialog.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialog_anim_style);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_resolution, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Dismissing still runs onDismiss, which posts the default what 0 so HomeFragment restores
        // its button.
        if (beanResolution == null) {
            dismiss();
            return;
        }

        TextView tv_notice = view.findViewById(R.id.df_Resolution_tv_notice);
        TextView tv_audio = view.findViewById(R.id.df_Resolution_tv_audio);
        RecyclerView recyclerView = view.findViewById(R.id.df_Resolution_recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // UserFragment.accountBean must be loaded before this dialog opens. Status 1 gets adapter
        // mode 1 and the audio option when audio exists, status 0 gets mode 0 with a red notice,
        // and any other status leaves the list without an adapter.
        String status = UserFragment.accountBean.getStatus();

        if (status.equals("1")) {
            tv_notice.setTextColor(Color.parseColor("#333333"));
            tv_notice.setText(getResources().getString(R.string.Resolution_notice0));

            if (beanResolution.getAudio().size() != 0) {
                tv_audio.setVisibility(View.VISIBLE);
            }

            recyclerView.setAdapter(new ResolutionAdapter(this.getDialog(), context, 1,beanResolution));

        } else if (status.equals("0")) {
            tv_notice.setTextColor(Color.parseColor("#FFFF0000"));
            tv_notice.setText(getResources().getString(R.string.Resolution_notice1));

            recyclerView.setAdapter(new ResolutionAdapter(this.getDialog(), context, 0,beanResolution));
        }

        // Reachable only while the audio view is visible; it takes the first audio entry's format
        // and sends it as what 1, which HomeFragment passes to downFileTwo as the resolution.
        tv_audio.setOnClickListener(v -> {
            what = 1;
            obj = beanResolution.getAudio().get(0).getFormat();
            this.dismiss();
        });

        // Cancel leaves what at 0, so HomeFragment only re-enables its button.
        view.findViewById(R.id.df_Resolution_bt_cancel).setOnClickListener(v -> this.dismiss());

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posts the current result, then resets both fields so the next dialog starts from what 0.
        HomeFragment.handler.sendMessage(HomeFragment.handler.obtainMessage(what, obj));
        what = 0;
        obj = "";
    }

}
