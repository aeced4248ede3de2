package com.torroro.shadow.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.torroro.shadow.view.user.UserFragment;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay starts this screen with the payment's answer: success refreshes the user's account,
 * anything else rolls the order back. It shows nothing and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        if (!iwxapi.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!iwxapi.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish();
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            MyToast.t(this, "支付成功");
            UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(1));
            finish();
        } else {
            rollback();
        }
    }

    //支付未完成，撤回订单
    private void rollback() {
        RetrofitHTTP.createObservable(this, RetrofitHTTP.retrofitAPI.rollback(MyUtil.token, MyUtil.userID))
                .subscribe(httpBean -> {
                    if (httpBean.getCode().equals("0")) MyLog.e("Rollback -> SUCCESS");
                    MyToast.t(this, "支付未完成");
                    finish();
                }).isDisposed();
    }
}
