/*
 * Handles two kinds of WeChat answer. A successful login answer runs a chain of two calls: the
 * auth code is exchanged for an openId, then the openId is used to log in. A bound account is
 * saved and UserFragment is told with message 3. An unbound one has its openId sent to
 * MainActivity's handler with message 4. A successful share answer, while InviteActivity.isWXShare
 * is 1, adds download count on the server and sends message 1 to UserFragment. The screen closes
 * after the last call of each path answers.
 */
package com.torroro.shadow.wxapi;

import static com.torroro.shadow.util.RetrofitHTTP.createObservable;
import static com.torroro.shadow.util.RetrofitHTTP.createRequestBody;
import static com.torroro.shadow.util.RetrofitHTTP.replyHttpBean;
import static com.torroro.shadow.util.RetrofitHTTP.retrofitAPI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torroro.shadow.bean.HttpBeanWXLogin;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.view.main.MainActivity;
import com.torroro.shadow.view.user.InviteActivity;
import com.torroro.shadow.view.user.UserFragment;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * WeChat starts this screen with its answers: the auth answer of a WeChat login, which logs in a
 * bound account or asks MainActivity to bind a phone, and the result of an invite share. It shows
 * nothing and closes once the answer is handled.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent, which may deliver later answers to the same
     * instance.
     */
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, MyUtil.APP_ID, false);
        // handleIntent returns false when the intent carries nothing for the SDK, so the screen
        // closes at once.
        if (!iwxapi.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent returns the newest answer and not the first
        // one.
        setIntent(intent);
        if (!iwxapi.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not handled and only close the screen.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A denied or cancelled answer just closes.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The screen stays open here and is closed by the end of the login chain.
            getWXAccessToken(((SendAuth.Resp) baseResp).code);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX
                && baseResp.errCode == BaseResp.ErrCode.ERR_OK && InviteActivity.isWXShare == 1) {
            // The flag is cleared before the request, so a second share answer does not add count
            // twice.
            InviteActivity.isWXShare = 0;
            shareAddCount();
        } else finish();
    }

    //用授权码换取openId
    private void getWXAccessToken(String code) {
        // Exchanges the code for data holding the openId. When the reply yields nothing, the
        // screen closes and the login chain stops.
        createObservable(this, retrofitAPI.getWXAccessToken(code))
                .subscribe(httpBean -> {
                    String data = replyHttpBean(this, httpBean);
                    if (data != null) {
                        MyLog.e("Get WX Access Token -> SUCCESS");
                        WXLogin(new Gson().fromJson(data, HttpBeanWXLogin.class).getOpenId());
                    } else finish();
                })
                .isDisposed();
    }

    //微信登录：已绑定手机号的直接登录，未绑定的打开手机绑定窗口
    private void WXLogin(String openId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("openId", openId);
        createObservable(this, retrofitAPI.WXLogin(createRequestBody(map)))
                .subscribe(httpBean -> {
                    String data = replyHttpBean(this, httpBean);
                    if (data != null) {
                        MyLog.e("WX Login -> SUCCESS");
                        HttpBeanWXLogin bean = new Gson().fromJson(data, HttpBeanWXLogin.class);
                        if (bean.getId() != null) {
                            // Stores the id, converted through objectToInt, and the token string
                            // as the logged-in user. UserFragment is told only if that left a
                            // login in place.
                            MyUtil.saveUserInfo(this, MyUtil.objectToInt(bean.getId()), bean.getToken().toString());
                            if (MyUtil.isLogin()) UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(3));
                        } else {
                            // No id means the openId has no bound phone, so it is handed to
                            // MainActivity through message 4.
                            MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(4, bean.getOpenId()));
                        }
                    }
                    // Reached for both bound and unbound accounts, and also when the reply yields
                    // no data.
                    finish();
                })
                .isDisposed();
    }

    //分享成功，增加下载次数
    private void shareAddCount() {
        createObservable(this, retrofitAPI.shareAddCount(MyUtil.token, MyUtil.userID))
                .subscribe(httpBean -> {
                    // The reply is passed through replyHttpBean, but success is decided by the
                    // code alone.
                    replyHttpBean(this, httpBean);
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Share Add Count -> SUCCESS");
                        UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(1));
                    }
                    // Closes the screen whatever the code was.
                    finish();
                })
                .isDisposed();
    }
}
