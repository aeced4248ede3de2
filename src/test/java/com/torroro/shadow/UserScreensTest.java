/*
 * Robolectric tests of the screens reached from the user page, each built from the intent that its
 * entry fires. Feedback is sent, answered through the backend, shown as a badge on a fresh main
 * activity and cleared when opened. A password change must appear above the registration in the
 * messages list. The invite card is checked for the user's details, the avatar placeholder, a QR
 * code decoded with ZXing, the background, and its rule and save buttons.
 */
package com.torroro.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torroro.shadow.view.main.MainActivity;
import com.torroro.shadow.view.user.FeedbackActivity;
import com.torroro.shadow.view.user.InviteActivity;
import com.torroro.shadow.view.user.NewsActivity;
import com.torroro.shadow.view.user.UserFragment;
import com.torroro.shadow.view.user.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserScreensTest extends AppTest {

    @Test
    public void feedbackIsSentAnsweredShownAsABadgeAndMarkedReadOnOpening() {
        MainActivity activity = startApp(true);
        String phone = nextPhone();
        register(activity, phone, "secret1", "");
        click(activity.findViewById(R.id.user_tv_feedback));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Waiting for the tag to be gone lets the screen finish its first load before the test
        // types.
        waitFor(() -> feedback.findViewById(R.id.feedback_tv_backTag).getVisibility() == View.GONE);
        click(feedback.findViewById(R.id.feedback_bt_pull));
        // An empty message is refused locally with a toast.
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
        type(feedback.getWindow().getDecorView(), R.id.feedback_et_feedback, "视频下载太慢");
        type(feedback.getWindow().getDecorView(), R.id.feedback_et_contact, "qq 12345");
        click(feedback.findViewById(R.id.feedback_bt_pull));
        // The screen finishes once the server accepts the feedback.
        waitFor(feedback::isFinishing);

        backend.reply(phone, "已优化下载线路");
        // A new main activity loads the user page afresh, so the reply shows up as an unread
        // count.
        MainActivity reopened = startApp(true);
        View page = reopened.findViewById(R.id.user_tv_name).getRootView();
        waitFor(() -> page.findViewById(R.id.user_tv_feedbackHint).getVisibility() == View.VISIBLE);
        assertEquals("1", text(page, R.id.user_tv_feedbackHint));

        click(page.findViewById(R.id.user_tv_feedback));
        FeedbackActivity answered = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(reopened).getNextStartedActivity()).setup().get();
        RecyclerView list = answered.findViewById(R.id.feedback_recycleView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("视频下载太慢", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_feedback_tv_title));
        assertEquals("已优化下载线路", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_feedback_tv_msg));
        // Opening the answered feedback marks it read, and the still-live user page then hides its
        // badge.
        waitFor(() -> page.findViewById(R.id.user_tv_feedbackHint).getVisibility() == View.GONE);
    }

    @Test
    public void messagesListTheAccountEventsNewestFirst() {
        MainActivity activity = startApp(true);
        register(activity, nextPhone(), "old-pw", "");
        click(activity.findViewById(R.id.user_tv_userInfo));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        click(info.findViewById(R.id.userInfo_tv_changePw));
        View dialog = dialog(info, "changePWDialog").requireView();
        type(dialog, R.id.ChangePw_et_oldPassword, "old-pw");
        type(dialog, R.id.ChangePw_et_newPassword1, "new-pw");
        type(dialog, R.id.ChangePw_et_newPassword2, "new-pw");
        click(dialog.findViewById(R.id.ChangePw_bt_resetPw));
        // The dialog closes once the password change succeeds.
        waitFor(() -> dialog(info, "changePWDialog") == null);

        click(activity.findViewById(R.id.user_tv_news));
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = news.findViewById(R.id.news_recycleView);
        // Two events are expected: registration, then the password change, listed newest first.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("密码已修改", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_news_tv_title));
        assertEquals("注册成功", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.item_news_tv_title));
    }

    @Test
    public void inviteCardShowsTheUserTheServiceBackgroundAndAQrCodeOfTheInviteAddress() throws Exception {
        MainActivity activity = startApp(true);
        register(activity, nextPhone(), "secret1", "");
        click(activity.findViewById(R.id.user_tv_share));
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        String code = UserFragment.userInfoBean.getRecommendCode();
        assertEquals(code, text(invite.getWindow().getDecorView(), R.id.invite_tv_inviteCode));
        assertEquals(UserFragment.userInfoBean.getNickname(), text(invite.getWindow().getDecorView(), R.id.invite_tv_name));
        Drawable placeholder = ((ImageView) invite.findViewById(R.id.invite_img_avatar)).getDrawable();
        // The avatar still shows the bundled placeholder, identified by the resource id the shadow
        // recorded.
        assertEquals(R.mipmap.user_avatar, shadowOf(placeholder).getCreatedFromResId());

        // The QR code is read back from its pixels and not compared as an image, so any encoding
        // of the same text passes.
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.invite_img_QRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The encoded text is the weAddress string, then the registration path and this user's
        // code.
        assertEquals(context.getString(R.string.weAddress) + "/yqregistered?recommendCode=" + code, decoded);
        // The background is loaded after the card, so it is awaited last.
        waitFor(() -> invite.findViewById(R.id.invite_rl_screen).getBackground() instanceof BitmapDrawable);

        click(invite.findViewById(R.id.invite_bt_checkRule));
        Intent rule = shadowOf(invite).getNextStartedActivity();
        // The rule page is requested with the int extra type set to 4.
        assertEquals(4, rule.getIntExtra("type", 0));
        StartTest.assertRulePage(rule, "邀请规则", "好友通过您的邀请码注册");

        click(invite.findViewById(R.id.invite_bt_sava));
        // The save button sets InviteActivity's static isWXShare to 1, and this flag is what the
        // test checks.
        assertEquals(1, InviteActivity.isWXShare);
    }
}
