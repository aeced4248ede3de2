/*
 * Tests WeChat sign-in with phone binding, the free download a share gives, and the WeChat buttons
 * when WeChat is missing. answer forges WeChat's reply. It writes the BaseResp into a Bundle, adds
 * WeChat's message header extras, and builds the entry activity from that intent. auth makes the
 * sign-in answer used for both the denied and the granted case.
 */
package com.torroro.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.view.main.MainActivity;
import com.torroro.shadow.view.user.InviteActivity;
import com.torroro.shadow.view.user.UserFragment;
import com.torroro.shadow.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeChatTest extends AppTest {

    /** Answers the app as WeChat does: starts its WXEntryActivity with the answer and WeChat's message headers. */
    static WXEntryActivity answer(BaseResp resp) {
        return answer(WXEntryActivity.class, resp);
    }

    /**
     * The generic screen lets pay answers go to WXPayEntryActivity through the same path. setup()
     * has run create, start and resume before this returns, so the test can check isFinishing at
     * once.
     */
    static <T extends Activity> T answer(Class<T> screen, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://answer";
        int sdkVersion = 0x28000000;
        // The checksum extra is computed from the same content, version and package that go into
        // their own extras, so all four agree.
        Intent intent = new Intent(application(), screen).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void unboundWeChatBindsAPhoneAndLaterLogsStraightIn() {
        MainActivity activity = startApp(true);
        // A denied sign-in closes the entry screen and opens no bind dialog.
        assertTrue(answer(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null)).isFinishing());
        assertNull(dialog(activity, "wXBindPhoneDialog"));

        // The code is unique to this run, so the WeChat account it stands for is new and has no
        // phone bound.
        String code = "auth-" + nextPhone();
        WXEntryActivity entry = answer(auth(BaseResp.ErrCode.ERR_OK, code));
        waitFor(() -> dialog(activity, "wXBindPhoneDialog") != null);
        assertTrue(entry.isFinishing());
        // Until a phone is bound, nobody is logged in, even though WeChat granted the sign-in.
        assertFalse(MyUtil.isLogin());
        // Turning the phone recreates the screen: the bind dialog comes back for the same WeChat account.
        MainActivity turned = app.recreate().get();
        waitFor(() -> dialog(turned, "wXBindPhoneDialog") != null);
        // The dialog view is taken once and reused after the back press. The dialog stays open, as
        // asserted next, so its fields are still live.
        View view = dialog(turned, "wXBindPhoneDialog").requireView();
        // Back is sent as a key-up event straight to the dialog window, and the bind dialog must
        // not close on it.
        dialog(turned, "wXBindPhoneDialog").getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotNull(dialog(turned, "wXBindPhoneDialog"));
        String phone = nextPhone();
        type(view, R.id.wxBind_et_phone, phone);
        click(view.findViewById(R.id.wxBind_bt_sendCode));
        // The verification code exists only after sendCode was clicked for this same phone.
        type(view, R.id.wxBind_et_code, code(phone));
        click(view.findViewById(R.id.wxBind_bt_bind));
        // Binding also signs in, and both beans are filled once the app has loaded the user info
        // and the account.
        waitFor(() -> UserFragment.userInfoBean != null && UserFragment.accountBean != null);
        assertNull(dialog(turned, "wXBindPhoneDialog"));
        assertEquals(phone, UserFragment.userInfoBean.getMobilePhone());
        // The id is kept to prove that a later WeChat sign-in reaches this same account.
        String id = MyUtil.userID;

        signOut();
        // The same auth code stands for the same WeChat account, now bound, so the app logs
        // straight in and no dialog appears.
        answer(auth(BaseResp.ErrCode.ERR_OK, code));
        waitFor(() -> UserFragment.userInfoBean != null);
        assertEquals(id, MyUtil.userID);
        assertNull(dialog(turned, "wXBindPhoneDialog"));
    }

    @Test
    public void aShareAnswerGivesOneFreeDownloadOnce() {
        MainActivity activity = startApp(true);
        register(activity, nextPhone(), "secret1", "");
        View page = activity.findViewById(R.id.user_tv_name).getRootView();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // A value of 1 marks the next answer as coming from a share. Handling it resets the flag
        // to 0, as asserted next.
        InviteActivity.isWXShare = 1;
        answer(shared);
        assertEquals(0, InviteActivity.isWXShare);
        // The share adds one free download, so the count shown becomes one more than a new account
        // starts with.
        waitFor(() -> "4".equals(text(page, R.id.user_tv_getDownNum)));
        // The second answer arrives with the flag already 0, so it must add nothing. The count
        // stays 4 both on screen and in accountBean once its calls settle.
        answer(shared);
        waitForNetwork();
        waitFor(() -> "4".equals(text(page, R.id.user_tv_getDownNum)) && UserFragment.accountBean.getGivingDownCount() == 4);
    }

    @Test
    public void withoutWeChatTheWeChatButtonsSaySoAndStay() {
        MainActivity activity = startApp(true);
        // Index i pairs the dialog kind given to openDialog with that dialog's fragment tag and
        // its WeChat button.
        int[] whats = {0, 1, 2, 3};
        String[] tags = {"loginDialog", "codeLoginDialog", "registerDialog", "resetPwDialog"};
        int[] buttons = {R.id.login_tv_WXLogin, R.id.codeLogin_tv_WXLogin, R.id.register__tv_WXLogin, R.id.ResetPw_tv_WXLogin};
        for (int i = 0; i < 4; i++) {
            // The reset makes the toast read below belong to this pass, not an earlier one.
            ShadowToast.reset();
            click(openDialog(activity, whats[i], tags[i]).findViewById(buttons[i]));
            assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
            assertNotNull(dialog(activity, tags[i]));
            // The dialog stays open after the toast, and dismissing it lets the next pass open its
            // own.
            dialog(activity, tags[i]).dismiss();
        }
    }
}
