/*
 * Robolectric tests of the VIP screen. They check its two plan lists, the highlight on the
 * selected row, paying without WeChat, an order cancelled in WeChat and a paid one. The helpers
 * build up a purchase in order. WeChat is faked by registering a package under its name, and
 * VipActivity is built from the intent the main screen started. Each list row is waited for before
 * it is read, and a PayResp is handed to WXPayEntryActivity the way WeChat would. The order must
 * be marked paid in the backend before the ERR_OK answer arrives.
 */
package com.torroro.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torroro.shadow.view.main.MainActivity;
import com.torroro.shadow.view.user.VipActivity;
import com.torroro.shadow.view.user.VipFragmentBag;
import com.torroro.shadow.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class VipTest extends AppTest {

    /**
     * Until this runs, the package manager knows no com.tencent.mm, and the pay buttons stop at
     * the 请先安装微信 toast, as the test below checks.
     */
    static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        // WeChat names the screen that takes pay requests in its meta-data.
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(application().getPackageManager()).installPackage(weChat);
    }

    /**
     * Here row is a view id on the main screen, not a list position. getNextStartedActivity takes
     * the intent that the click started, so whatever it carries reaches the VipActivity built
     * here.
     */
    static VipActivity openVip(MainActivity activity, int row) {
        click(activity.findViewById(row));
        return Robolectric.buildActivity(VipActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /**
     * A RecyclerView has no holder for a position until layout has bound one, so reading the
     * holder at once could give null.
     */
    static View row(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the row's solid fill, which is how the test tells the selected row from the others. A
     * background that is not a GradientDrawable throws ClassCastException, and one with no color
     * list gives null before getDefaultColor.
     */
    static int fill(View row) {
        return ((GradientDrawable) row.getBackground()).getColor().getDefaultColor();
    }

    /**
     * After delivering the answer, this waits for the network calls the app makes in reply, such
     * as the rollback that follows ERR_USER_CANCEL.
     */
    static void payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        WeChatTest.answer(WXPayEntryActivity.class, resp);
        waitForNetwork();
    }

    /** Buys a month of VIP through the VIP centre; the test marks the order paid, as only it may. */
    static void becomeVip(standin.Backend backend, MainActivity activity, String phone) {
        installWeChat();
        VipActivity vip = openVip(activity, R.id.user_ll_vipCenter);
        // Waiting for the first month row makes sure the plans have loaded before pay is pressed.
        row(vip.findViewById(R.id.vipMonth_recyclerView), 0);
        click(vip.findViewById(R.id.vipMonth_bt_pay));
        waitForNetwork();
        // The assert also proves that the pay click made an unpaid order, which must be paid
        // before the ERR_OK answer.
        assertTrue(backend.payPendingOrder(phone));
        payAnswer(BaseResp.ErrCode.ERR_OK);
        // Status "1" is what payPendingOrder gives a member who buys a month plan, and this waits
        // until the app's account has reloaded it.
        waitFor(() -> "1".equals(com.torroro.shadow.view.user.UserFragment.accountBean.getStatus()));
    }

    @Test
    public void plansOfBothKindsAnUnpaidOrderRolledBackAndAPaidOneShownAsTheExpiryDate() {
        MainActivity activity = startApp(true);
        String phone = nextPhone();
        register(activity, phone, "secret1", "");
        VipActivity vip = openVip(activity, R.id.user_ll_bag);
        ViewPager2 pager = vip.findViewById(R.id.vip_viewPager2);
        // Opening from the bag row lands on page index 1, the bag plans, instead of the month
        // page.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView bags = vip.findViewById(R.id.vipBag_recyclerView);
        assertEquals("10次", text(row(bags, 0), R.id.item_VipBag_tv_title));
        assertEquals("售价20.0元", text(row(bags, 1), R.id.item_VipBag_tv_price));
        // Row 0 starts selected, so its fill is the selected color. After the click, that color
        // must have moved to row 1 and left row 0.
        int selected = fill(row(bags, 0));
        click(row(bags, 1));
        assertEquals(1, VipFragmentBag.selectIndex);
        assertEquals(selected, fill(row(bags, 1)));
        assertTrue(selected != fill(row(bags, 0)));
        click(vip.findViewById(R.id.vipBag_bt_pay));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // The false skips the page animation. The month page's list may not exist until the pager
        // makes its page, hence the wait.
        pager.setCurrentItem(0, false);
        waitFor(() -> vip.findViewById(R.id.vipMonth_recyclerView) != null);
        RecyclerView months = vip.findViewById(R.id.vipMonth_recyclerView);
        assertEquals("3月", text(row(months, 1), R.id.item_VipMonth_tv_title));
        installWeChat();
        click(vip.findViewById(R.id.vipMonth_bt_pay));
        waitForNetwork();
        // With WeChat installed, pressing pay ends in an activity of WeChat's package, which
        // carries the pay request.
        assertEquals("com.tencent.mm", shadowOf(vip).getNextStartedActivity().getComponent().getPackageName());
        payAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // The cancel answer made the app roll the order back, so no unpaid order is left to mark
        // paid.
        assertFalse(backend.payPendingOrder(phone));

        // A second press makes a fresh unpaid order, and this one is paid before the ERR_OK
        // answer.
        click(vip.findViewById(R.id.vipMonth_bt_pay));
        waitForNetwork();
        assertTrue(backend.payPendingOrder(phone));
        payAnswer(BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        View page = activity.findViewById(R.id.user_tv_name).getRootView();
        // The backend adds the plan's months with LocalDateTime.plusMonths, which clamps to a
        // month's last day just as LocalDate.plusMonths does, so both agree at month ends. The
        // check holds only if the selected month plan is one month.
        waitFor(() -> LocalDate.now().plusMonths(1).toString().equals(text(page, R.id.user_tv_vipDay)));
    }
}
