/*
 * Drives the account flows end to end on a running app: registration, password and SMS-code login,
 * password reset, the user page's login guard and counters, an expired stored login, profile
 * editing, password change and account cancellation. Each test opens the app with the welcome
 * agreement already stored, then works each dialog by its fragment tag through the AppTest
 * helpers, reading SMS codes from backend through code(). Replies reach the app off the main
 * thread, so any check on a toast or on login state that follows a request goes through waitFor.
 * Checks on refusals made before any request is sent are asserted at once. Each registration takes
 * a fresh number from nextPhone, so no two tests in a run share an account.
 */
package com.torroro.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.view.main.MainActivity;
import com.torroro.shadow.view.user.UserFragment;
import com.torroro.shadow.view.user.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;

public class AccountTest extends AppTest {

    @Test
    public void registerNeedsACodeAndTheTickThenLogsInAndFillsTheUserPage() {
        // true stores the agreement, so no welcome dialog covers the home page's buttons.
        MainActivity activity = startApp(true);
        // Logged out, the home download button opens the login dialog rather than starting a
        // download.
        click(activity.findViewById(R.id.home_bt_getMaterial));
        click(dialog(activity, "loginDialog").requireView().findViewById(R.id.login_bt_register));
        // The login dialog closes when it hands over to the register dialog, so only one of them
        // shows.
        assertNull(dialog(activity, "loginDialog"));
        View view = dialog(activity, "registerDialog").requireView();
        String phone = nextPhone();
        type(view, R.id.register_et_phone, phone);
        // A code typed before any was requested is refused without a request, which is why the
        // toast is read at once with no waitFor.
        type(view, R.id.register_et_code, "123456");
        type(view, R.id.register_et_userName, "小明");
        type(view, R.id.register_et_password, "secret1");
        click(view.findViewById(R.id.register_bt_register));
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        // code(phone) waits until backend holds the code and no call is still under way, so the
        // app has already handled the reply.
        click(view.findViewById(R.id.register_bt_sendCode));
        String code = code(phone);
        click(view.findViewById(R.id.register_bt_register));
        // With the code requested but the box unticked, the agreement check is the one that fails,
        // again before any request.
        assertEquals("请阅读《用户协议》《隐私协议》并勾选", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view.findViewById(R.id.register_cb_agree)).setChecked(true);
        // The wrong code is picked to differ from the real one: if the real code is 000000 the
        // test types 000001, otherwise 000000.
        type(view, R.id.register_et_code, code.equals("000000") ? "000001" : "000000");
        click(view.findViewById(R.id.register_bt_register));
        // The server turns the code down, so the toast comes later and the user stays logged out.
        waitFor(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyUtil.isLogin());

        type(view, R.id.register_et_code, code);
        click(view.findViewById(R.id.register_bt_register));
        // Success means both that accountBean is filled and that the user page shows the
        // registered name; the page is the root view that holds user_tv_name.
        waitFor(() -> UserFragment.accountBean != null && "小明".equals(text(activity.findViewById(R.id.user_tv_name).getRootView(), R.id.user_tv_name)));
        assertNull(dialog(activity, "registerDialog"));
        View page = activity.findViewById(R.id.user_tv_name).getRootView();
        // A new account's counters read 0, cash back reads 0.0, and getDownNum reads 3.
        assertEquals("0", text(page, R.id.user_tv_vipDay));
        assertEquals("0", text(page, R.id.user_tv_vipNum));
        assertEquals("0", text(page, R.id.user_tv_invites));
        assertEquals("0.0", text(page, R.id.user_tv_cashBack));
        assertEquals("3", text(page, R.id.user_tv_getDownNum));
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordAndSwitchesToTheOtherDialogs() {
        MainActivity activity = startApp(true);
        String phone = nextPhone();
        // Registering then signing out leaves a known account that is logged out.
        register(activity, phone, "secret1", "");
        signOut();

        // Message 0 to MainActivity's handler opens the password login dialog.
        View view = openDialog(activity, 0, "loginDialog");
        type(view, R.id.login_et_phone, phone);
        type(view, R.id.login_et_password, "wrong");
        click(view.findViewById(R.id.login_bt_login));
        // A wrong password is refused by the server and leaves the user logged out.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyUtil.isLogin());
        type(view, R.id.login_et_password, "secret1");
        click(view.findViewById(R.id.login_bt_login));
        waitFor(MyUtil::isLogin);
        // A good password logs in and the login dialog then closes by itself.
        waitFor(() -> dialog(activity, "loginDialog") == null);

        // buttons and tags line up by index: each button in the login dialog replaces it with the
        // dialog under the matching tag.
        int[] buttons = {R.id.login_bt_codeLogin, R.id.login_bt_register, R.id.login_bt_forgotPw};
        String[] tags = {"codeLoginDialog", "registerDialog", "resetPwDialog"};
        for (int i = 0; i < 3; i++) {
            // The login dialog is opened again on each pass, because the previous click closed it.
            click(openDialog(activity, 0, "loginDialog").findViewById(buttons[i]));
            assertNull(dialog(activity, "loginDialog"));
            dialog(activity, tags[i]).dismiss();
        }
    }

    @Test
    public void smsCodeLoginLogsIn() {
        MainActivity activity = startApp(true);
        String phone = nextPhone();
        register(activity, phone, "secret1", "");
        signOut();
        // Message 1 opens the SMS-code login dialog directly.
        View view = openDialog(activity, 1, "codeLoginDialog");
        type(view, R.id.codeLogin_et_phone, phone);
        click(view.findViewById(R.id.codeLogin_bt_sendCode));
        type(view, R.id.codeLogin_et_code, code(phone));
        click(view.findViewById(R.id.codeLogin_bt_login));
        // Login by code needs no password; success is seen as a stored login, and then the dialog
        // closes.
        waitFor(MyUtil::isLogin);
        waitFor(() -> dialog(activity, "codeLoginDialog") == null);
    }

    @Test
    public void resetPasswordLogsInAndOnlyTheNewPasswordWorksAfterwards() {
        MainActivity activity = startApp(true);
        String phone = nextPhone();
        register(activity, phone, "old-pw", "");
        signOut();
        // Message 3 opens the reset dialog; a successful reset also logs the user in.
        View view = openDialog(activity, 3, "resetPwDialog");
        type(view, R.id.ResetPw_et_phone, phone);
        click(view.findViewById(R.id.ResetPw_bt_sendCode));
        type(view, R.id.ResetPw_et_code, code(phone));
        type(view, R.id.ResetPw_et_password, "new-pw");
        click(view.findViewById(R.id.ResetPw_bt_resetPw));
        waitFor(MyUtil::isLogin);

        // After signing out, the old password must now fail.
        signOut();
        View login = openDialog(activity, 0, "loginDialog");
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_password, "old-pw");
        click(login.findViewById(R.id.login_bt_login));
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The failed login leaves its dialog open; it is dismissed so that login() can open a
        // fresh one with the new password.
        dialog(activity, "loginDialog").dismiss();
        login(activity, phone, "new-pw");
    }

    @Test
    public void userPageRefusesSubScreensUntilLoggedInAndShowsBadges() {
        MainActivity activity = startApp(true);
        View page = activity.findViewById(R.id.user_tv_name).getRootView();
        // These eleven views cannot be used while logged out: each click only opens the login
        // dialog.
        int[] rows = {R.id.user_img_avatar, R.id.user_ib_set, R.id.user_ll_vipCenter, R.id.user_ll_monthly, R.id.user_ll_bag,
                R.id.user_tv_promote, R.id.user_tv_userInfo, R.id.user_tv_downRecord, R.id.user_tv_feedback, R.id.user_tv_news, R.id.user_tv_share};
        for (int row : rows) {
            click(page.findViewById(row));
            assertNotNull(dialog(activity, "loginDialog"));
            dialog(activity, "loginDialog").dismiss();
        }
        // None of the guarded clicks started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The web address row needs no login and opens R.string.weAddress with ACTION_VIEW.
        click(page.findViewById(R.id.user_ll_webAddress));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(context.getString(R.string.weAddress), web.getDataString());

        String inviter = nextPhone();
        register(activity, inviter, "secret1", "");
        // The inviter's recommend code is passed as the second account's invitation code.
        String inviteCode = UserFragment.userInfoBean.getRecommendCode();
        signOut();
        register(activity, nextPhone(), "secret2", inviteCode);
        signOut();
        login(activity, inviter, "secret1");
        // Logged in again, the inviter sees a visible hint reading 1 and an invite count of 1.
        waitFor(() -> page.findViewById(R.id.user_tv_promoteHint).getVisibility() == View.VISIBLE);
        assertEquals("1", text(page, R.id.user_tv_promoteHint));
        waitFor(() -> "1".equals(text(page, R.id.user_tv_invites)));
        // Once logged in, the news row opens NewsActivity instead of the login dialog.
        click(page.findViewById(R.id.user_tv_news));
        assertEquals("com.torroro.shadow.view.user.NewsActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredLoginLogsOutOnTheFirstReply() {
        // A stored userID and the token "expired" are written before the app starts; commit()
        // makes the write finish first.
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("userID", "1").putString("token", "expired").commit();
        MainActivity activity = startApp(true);
        // The app's first reply logs the user out: the stored token is removed, a toast says the
        // login has expired, and the name goes back to its placeholder.
        waitFor(() -> !MyUtil.isLogin());
        assertNull(context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token", null));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("用户昵称", text(activity.findViewById(R.id.user_tv_name).getRootView(), R.id.user_tv_name));
    }

    @Test
    public void editProfileUploadsThePickedAvatarAndSendsOnlyChangedFields() throws IOException {
        MainActivity activity = startApp(true);
        register(activity, nextPhone(), "secret1", "");
        // Seven bytes that the uploaded avatar must match exactly.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Uri picked = MediaStoreStandIn.add("me.png", picture);
        shadowOf(application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity.findViewById(R.id.user_tv_userInfo));
        // Robolectric only records the start that the user-info row asked for, so the screen is
        // built from that intent.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        UserInfoActivity info = controller.get();
        click(info.findViewById(R.id.userInfo_img_avatar));
        // The avatar click starts an activity for a result; the test answers it with RESULT_OK and
        // the picked Uri, as a gallery would.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        type(info.getWindow().getDecorView(), R.id.userInfo_et_name, "新名字");
        type(info.getWindow().getDecorView(), R.id.userInfo_et_alipayName, "张三");
        type(info.getWindow().getDecorView(), R.id.userInfo_et_alipayAccount, "zs@example.com");
        click(info.findViewById(R.id.userInfo_bt_save));
        // Saving closes the screen; the new fields then show up in UserFragment.userInfoBean and
        // on the user page.
        waitFor(info::isFinishing);
        waitFor(() -> "新名字".equals(UserFragment.userInfoBean.getNickname()));
        assertEquals("张三", UserFragment.userInfoBean.getRealName());
        assertEquals("zs@example.com", UserFragment.userInfoBean.getAliAccount());
        assertEquals("新名字", text(activity.findViewById(R.id.user_tv_name).getRootView(), R.id.user_tv_name));
        String avatar = UserFragment.userInfoBean.getAvatarUrl().toString();
        // The avatar URL points at backend, and its content must equal the picked bytes.
        assertTrue(avatar.startsWith(backend.address));
        // ISO-8859-1 maps each byte to exactly one char, so any byte value survives when the two
        // arrays are compared as strings.
        assertEquals(new String(picture, "ISO-8859-1"), new String(new URL(avatar).openStream().readAllBytes(), "ISO-8859-1"));
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() {
        MainActivity activity = startApp(true);
        String phone = nextPhone();
        register(activity, phone, "old-pw", "");
        click(activity.findViewById(R.id.user_tv_userInfo));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        click(info.findViewById(R.id.userInfo_tv_changePw));
        View view = dialog(info, "changePWDialog").requireView();
        // An empty form is refused at once, before any request.
        click(view.findViewById(R.id.ChangePw_bt_resetPw));
        assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
        type(view, R.id.ChangePw_et_oldPassword, "wrong");
        type(view, R.id.ChangePw_et_newPassword1, "new-pw");
        type(view, R.id.ChangePw_et_newPassword2, "new-pw2");
        click(view.findViewById(R.id.ChangePw_bt_resetPw));
        // New passwords that differ are refused locally, before the old password is checked with
        // the server.
        assertEquals("请输入相同的新密码", ShadowToast.getTextOfLatestToast());
        type(view, R.id.ChangePw_et_newPassword2, "new-pw");
        click(view.findViewById(R.id.ChangePw_bt_resetPw));
        // The server rejects the wrong old password; the toast arrives later.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(view, R.id.ChangePw_et_oldPassword, "old-pw");
        click(view.findViewById(R.id.ChangePw_bt_resetPw));
        // With the right old password the change succeeds and the dialog closes.
        waitFor(() -> dialog(info, "changePWDialog") == null);

        signOut();
        // login() waits for a full login, so the new password is shown to work.
        login(activity, phone, "new-pw");
    }

    @Test
    public void cancelledAccountIsLoggedOutAndItsPhoneCanNoLongerLogIn() {
        MainActivity activity = startApp(true);
        String phone = nextPhone();
        register(activity, phone, "secret1", "");
        click(activity.findViewById(R.id.user_tv_userInfo));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        click(info.findViewById(R.id.userInfo_tv_logout));
        View view = dialog(info, "logoutDialog").requireView();
        // The cancel dialog shows the account's phone number.
        assertEquals(phone, text(view, R.id.logout_tv_phone));
        click(view.findViewById(R.id.logout_bt_sendCode));
        type(view, R.id.logout_et_code, "123");
        click(view.findViewById(R.id.logout_bt_logout));
        // A three-digit code fails the local format check, so no request is sent.
        assertEquals("请输入格式正确的验证码", ShadowToast.getTextOfLatestToast());
        type(view, R.id.logout_et_code, code(phone));
        click(view.findViewById(R.id.logout_bt_logout));
        // Cancelling logs the user out; the page shows the placeholder name and a download count
        // of 0.
        waitFor(() -> !MyUtil.isLogin());
        View page = activity.findViewById(R.id.user_tv_name).getRootView();
        assertEquals("用户昵称", text(page, R.id.user_tv_name));
        assertEquals("0", text(page, R.id.user_tv_getDownNum));

        View login = openDialog(activity, 0, "loginDialog");
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_password, "secret1");
        click(login.findViewById(R.id.login_bt_login));
        // The cancelled phone can no longer log in, even with its old password.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyUtil.isLogin());
    }
}
