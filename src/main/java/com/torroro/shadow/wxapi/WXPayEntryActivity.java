package com.torroro.shadow.wxapi;

import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.torroro.shadow.view.user.UserFragment;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat Pay starts this screen with the payment's answer: success refreshes the user's account,
 * anything else rolls the order back. It shows nothing and closes, as WXEntryActivity does.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        // Any response other than a payment only closes the screen; its error code is not looked
        // at.
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish();
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            MyToast.t(this, "支付成功");
            // Message 1 goes to the user page's handler before the screen closes.
            UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(1));
            finish();
        } else {
            // The screen stays open until the rollback reply arrives, because the reply is what
            // calls finish.
            rollback();
        }
    }

    //支付未完成，撤回订单
    private void rollback() {
        RetrofitHTTP.createObservable(this, RetrofitHTTP.retrofitAPI.rollback(MyUtil.token, MyUtil.userID))
                .subscribe(httpBean -> {
                    // Only the log depends on code "0". The toast and finish run whatever the
                    // reply's code is.
                    if (httpBean.getCode().equals("0")) MyLog.e("Rollback -> SUCCESS");
                    MyToast.t(this, "支付未完成");
                    finish();
                }).isDisposed();
    }
}
