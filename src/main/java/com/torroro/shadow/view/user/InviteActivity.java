/*
 * Builds a shareable invite card from UserFragment.userInfoBean: the avatar, the nickname, the
 * invite code and a QR image made from that code. A background image fetched from the server is
 * drawn behind them. The save button sets the static isWXShare flag, snapshots the card layout's
 * drawing cache into a bitmap, and sends it to WeChat as an image message for a chat session. The
 * WeChat API object is created and registered with MyUtil.APP_ID in onCreate, before any share can
 * be sent.
 */
package com.torroro.shadow.view.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torroro.shadow.GlideApp;
import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanShareBG;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.torroro.shadow.view.main.RuleActivity;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

//邀请
public class InviteActivity extends AppCompatActivity {
    /**判断 当前是否还有wx_share动作
     * 0:不是  1:是**/
    public static int isWXShare = 0;

    /**
     * The card container: its drawn pixels become the shared image, and the fetched background is
     * set on it.
     */
    private RelativeLayout rl_screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        ImageView userAvatar = findViewById(R.id.invite_img_avatar);
        ImageView qrImage = findViewById(R.id.invite_img_QRCode);
        TextView tv_name = findViewById(R.id.invite_tv_name);
        TextView tv_inviteCode = findViewById(R.id.invite_tv_inviteCode);
        rl_screen = findViewById(R.id.invite_rl_screen);

        // Local, but captured by the share button's lambda, so it stays reachable for as long as
        // that listener exists.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null);
        wxapi.registerApp(MyUtil.APP_ID);

        // Asynchronous, so the background may arrive after the user info below is already on
        // screen.
        getShareBG();

        //显示个人信息
        Object imgUrl = UserFragment.userInfoBean.getAvatarUrl();
        String inviteCode = UserFragment.userInfoBean.getRecommendCode();  //邀请码
        // The code and 95 are passed to MyUtil.createQRImage; if it returns null, the QR view
        // keeps its layout default.
        Bitmap bitmap = MyUtil.createQRImage(this, inviteCode, 95); //创建QR码
        if (imgUrl != null) {
            GlideApp.with(this).load(imgUrl.toString()).into(userAvatar);
        } else  {
            userAvatar.setImageResource(R.mipmap.user_avatar);
        }
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
        }
        tv_name.setText(UserFragment.userInfoBean.getNickname());
        tv_inviteCode.setText(inviteCode);

        //保存图片,分享
        findViewById(R.id.invite_bt_sava).setOnClickListener(v -> {
            // Set to 1 here; this class never sets it back.
            isWXShare = 1; //设置true

            //截取控件画面
            rl_screen.setDrawingCacheEnabled(true); //设置控件缓存
            // The cache holds what rl_screen currently draws, including the background if it has
            // already loaded.
            Bitmap screenBitmap = rl_screen.getDrawingCache(); //获取缓存跟bitmap

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = new WXImageObject(screenBitmap); //类型：图片
            screenBitmap.recycle(); //回收
            rl_screen.setDrawingCacheEnabled(false); //关闭缓存
            rl_screen.destroyDrawingCache(); //销毁缓存

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis()); //分享事务的唯一标识符
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;// 表示发送给微信的哪个位置。WXSceneSession是会话页面；WXSceneTimeline是朋友圈
            wxapi.sendReq(req); //发送数据给微信
        });

        //查看规则
        findViewById(R.id.invite_bt_checkRule).setOnClickListener(v -> startActivity(
                new Intent(this, RuleActivity.class).putExtra("type", 4)));

        //返回
        findViewById(R.id.invite_ib_back).setOnClickListener(v -> finish());

    }

    //自定义背景
    private final CustomTarget<Drawable> customTarget = new CustomTarget<Drawable>() {

        // Glide calls this once the background drawable is ready, and it replaces rl_screen's
        // background.
        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            rl_screen.setBackground(resource);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }
    };

    //获取分享背景
    private void getShareBG() {
        RetrofitHTTP.createObservable(this, RetrofitHTTP.retrofitAPI.getShareBG())
                .subscribe(httpBean -> {
            String data = RetrofitHTTP.replyHttpBean(this, httpBean);
            if (data != null) {
                MyLog.e("Get Share Background -> SUCCESS");
                // The reply data is one object, not a list. Its URL is loaded into customTarget
                // rather than into an ImageView, so it ends up as a layout background.
                HttpBeanShareBG shareBG = new Gson().fromJson(data, HttpBeanShareBG.class);
                GlideApp.with(this).load(shareBG.getUrl()).into(customTarget);
            }
        }).isDisposed();
    }

}
