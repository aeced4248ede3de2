/*
 * Shows the signed-in user's profile, account figures and unread-count badges, and routes taps to
 * the user-related screens. onViewCreated binds the views, creates a main-looper Handler and, when
 * MyUtil.isLogin() is true, starts three requests. getUserInfo, getAccountInfo and getUnReadHint
 * each parse the reply with Gson and write straight into the views. Their results are kept in the
 * static userInfoBean and accountBean, which intentActivity checks before opening any screen and
 * which other screens read. Other classes post message codes to the static handler to reload parts
 * of the screen or reset it after sign-out.
 */
package com.torroro.shadow.view.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torroro.shadow.GlideApp;
import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBean;
import com.torroro.shadow.bean.HttpBeanAccountInfo;
import com.torroro.shadow.bean.HttpBeanUnReadHint;
import com.torroro.shadow.bean.HttpBeanUserInfo;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.torroro.shadow.view.main.MainActivity;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;

public class UserFragment extends Fragment implements Handler.Callback {

    /**
     * Reassigned on every onViewCreated; UserInfoActivity posts message 0 here after a profile
     * change so the nickname and avatar are reloaded.
     */
    public static Handler handler;
    /**
     * Stays null until getUserInfo succeeds and is set back to null by message 4; UserInfoActivity
     * reads it in onCreate without a null check.
     */
    public static HttpBeanUserInfo userInfoBean ;
    public static HttpBeanAccountInfo accountBean;

    private Context context;
    private ImageView img_avatar;
    private TextView tv_name,tv_vipDay,tv_vipNum,tv_invites,tv_cashBack,tv_getDownNum,tv_promoteHint,tv_feedbackHint;

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Codes: 0 user info, 1 account figures, 2 unread badges, 3 all three, 4 reset to
        // signed-out defaults. Any other code does nothing.
        switch (msg.what){
            case 0:
                getUserInfo();
                break;
            case 1:
                getAccountInfo();
                break;
            case 2:
                getUnReadHint();
                break;
            case 3:
                getUserInfo();
                getAccountInfo();
                getUnReadHint();
                break;

            // Clears both cached beans as well as the views, so intentActivity treats the user as
            // having no data until the next successful load.
            case 4:
                userInfoBean = null;
                tv_name.setText("用户昵称");
                img_avatar.setImageResource(R.mipmap.user_avatar);
                accountBean = null;
                tv_vipDay.setText("0");
                tv_vipNum.setText("0");
                tv_invites.setText("0");
                tv_cashBack.setText("0");
                tv_getDownNum.setText("0");

                tv_feedbackHint.setVisibility(View.GONE);
                tv_promoteHint.setVisibility(View.GONE);
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        context = view.getContext();
        img_avatar = view.findViewById(R.id.user_img_avatar);
        tv_name = view.findViewById(R.id.user_tv_name);
        tv_vipDay = view.findViewById(R.id.user_tv_vipDay);
        tv_vipNum = view.findViewById(R.id.user_tv_vipNum);
        tv_invites = view.findViewById(R.id.user_tv_invites);
        tv_cashBack = view.findViewById(R.id.user_tv_cashBack);
        tv_getDownNum = view.findViewById(R.id.user_tv_getDownNum);
        tv_promoteHint = view.findViewById(R.id.user_tv_promoteHint);
        tv_feedbackHint = view.findViewById(R.id.user_tv_feedbackHint);

        // Bound to the main looper, so every message handler here touches views on the UI thread
        // whichever thread sends it.
        handler = new Handler(Looper.getMainLooper(), UserFragment.this);

        if (MyUtil.isLogin()){
            getUserInfo();
            getAccountInfo();
            getUnReadHint();
        }

        img_avatar.setOnClickListener(v -> intentActivity(UserInfoActivity.class,null,null));
        view.findViewById(R.id.user_ib_set).setOnClickListener(v -> intentActivity(SetActivity.class,null,null));

        // The vip centre and monthly rows both pass isBag "0" and the bag row passes "1", so
        // VipActivity gets one string extra to pick its view.
        view.findViewById(R.id.user_ll_vipCenter).setOnClickListener(v -> intentActivity(VipActivity.class,"isBag","0"));
        view.findViewById(R.id.user_ll_monthly).setOnClickListener(v -> intentActivity(VipActivity.class,"isBag","0"));
        view.findViewById(R.id.user_ll_bag).setOnClickListener(v -> intentActivity(VipActivity.class,"isBag","1"));

        view.findViewById(R.id.user_tv_promote).setOnClickListener(v -> intentActivity(PromoteActivity.class,null,null));
        view.findViewById(R.id.user_tv_userInfo).setOnClickListener(v -> intentActivity(UserInfoActivity.class,null,null));
        view.findViewById(R.id.user_tv_downRecord).setOnClickListener(v -> intentActivity(DownActivity.class,null,null));
        view.findViewById(R.id.user_tv_feedback).setOnClickListener(v -> intentActivity(FeedbackActivity.class,null,null));
        view.findViewById(R.id.user_tv_news).setOnClickListener(v -> intentActivity(NewsActivity.class,null,null));
        view.findViewById(R.id.user_tv_share).setOnClickListener(v -> intentActivity(InviteActivity.class,null,null));
        // Opens the address from the weAddress string resource with ACTION_VIEW and skips the
        // login and data checks used by intentActivity.
        view.findViewById(R.id.user_ll_webAddress).setOnClickListener(v -> {
            String address = context.getResources().getString(R.string.weAddress);
            startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(address)));
        });
    }

    /**
     * Starts the screen only when logged in and both beans are loaded. If not logged in, it sends
     * message 0 to MainActivity's handler. If logged in but either bean is null, it shows a toast
     * and requests all three again, so a second tap can succeed once the replies arrive.
     */
    private void intentActivity(Class<?> activityClass, @Nullable String name, @Nullable String value){
        if (MyUtil.isLogin() && userInfoBean!= null && accountBean!=null){
            Intent intent = new Intent(context,activityClass);
            // The extra is added only when both name and value are given; all other callers pass
            // null for both.
            if (name != null && value!= null) intent.putExtra(name,value);
            startActivity(intent);
        }
        if (!MyUtil.isLogin()) MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(0));
        else if (userInfoBean== null || accountBean==null) {
            MyToast.t(context,"服务器异常，正在重新请求，请重试");
            getUserInfo();
            getAccountInfo();
            getUnReadHint();
        }
    }


    private void getUserInfo(){
        Observable<HttpBean> observable = RetrofitHTTP.createObservable(context, RetrofitHTTP.retrofitAPI.getUserInfo(MyUtil.token,MyUtil.userID));
        observable.subscribe(httpBean -> {
            // A null result from replyHttpBean leaves the views and userInfoBean as they were.
            String data = RetrofitHTTP.replyHttpBean(context,httpBean);
            if (data!=null){
                MyLog.e("Get UserInfo -> SUCCESS");
                userInfoBean = new Gson().fromJson(data,HttpBeanUserInfo.class);
                tv_name.setText(userInfoBean.getNickname());
                Object avatarUrl = userInfoBean.getAvatarUrl();
                // When the reply has no avatar URL, the image already shown stays (the default
                // after onCreateView or message 4).
                if (avatarUrl != null){
                    GlideApp.with(this).load(avatarUrl.toString()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(img_avatar);
                }
            }
        }).isDisposed();
    }

    @SuppressLint("SetTextI18n")
    private void getAccountInfo(){
        Observable<HttpBean> observable = RetrofitHTTP.createObservable(context,RetrofitHTTP.retrofitAPI.getAccountInfo(MyUtil.token,MyUtil.userID));
        observable.subscribe(httpBean -> {
            String data = RetrofitHTTP.replyHttpBean(context,httpBean);
            if (data!=null){
                MyLog.e("Get AccountInfo -> SUCCESS");
                accountBean = new Gson().fromJson(data,HttpBeanAccountInfo.class);
                // Status "1" shows the first ten characters of expireTime, so it needs at least
                // ten characters; any other status shows "0".
                if (accountBean.getStatus().equals("1")){
                    tv_vipDay.setText(accountBean.getExpireTime().substring(0,10));
                }else tv_vipDay.setText("0");
                tv_vipNum.setText(String.valueOf(accountBean.getAvailableDownCount()));
                tv_invites.setText(String.valueOf(accountBean.getInvitationCount()));
                tv_cashBack.setText(String.valueOf(accountBean.getBalance()));
                tv_getDownNum.setText(String.valueOf(accountBean.getGivingDownCount()));
            }
        }).isDisposed();
    }

    private void getUnReadHint(){
        Observable<HttpBean> observable = RetrofitHTTP.createObservable(context,RetrofitHTTP.retrofitAPI.getUnReadHint(MyUtil.token,MyUtil.userID));
        observable.subscribe(httpBean -> {
            String data = RetrofitHTTP.replyHttpBean(context,httpBean);
            if (data != null){
                MyLog.e("UserFragment Find UnRead Hint -> SUCCESS");
                HttpBeanUnReadHint bean = new Gson().fromJson(data,HttpBeanUnReadHint.class);
                // The promote badge counts three record kinds together; for example, invitation 2,
                // promotion 1 and withdraw 0 give a badge of "3".
                int promoteCount = bean.getInvitationRecordFrequency() + bean.getPromotionRecordFrequency()+ bean.getWithdrawRecordFrequency();
                int feedbackCount = bean.getMessageReplyFrequency();
                // A non-zero count shows the badge with that number, also when it is already showing.
                if (promoteCount ==0 && tv_promoteHint.getVisibility() == View.VISIBLE) tv_promoteHint.setVisibility(View.GONE);
                else if (promoteCount !=0){
                    tv_promoteHint.setVisibility(View.VISIBLE);
                    tv_promoteHint.setText(String.valueOf(promoteCount));
                }
                if (feedbackCount == 0 && tv_feedbackHint.getVisibility() == View.VISIBLE) tv_feedbackHint.setVisibility(View.GONE);
                else if (feedbackCount != 0){
                    tv_feedbackHint.setVisibility(View.VISIBLE);
                    tv_feedbackHint.setText(String.valueOf(feedbackCount));
                }
            }
        }).isDisposed();
    }
}
