/*
 * Robolectric tests of the promotion screen and of its amount filter. inviterWithCashBack builds
 * the shared setup: it registers an inviter, registers a second account with the inviter's
 * recommend code, makes that account VIP through the backend, and logs the inviter back in.
 * openPromote then builds PromoteActivity from the intent fired by the user page. The tests follow
 * the records on each tab, the user page's badge and balance, and one withdrawal through pending,
 * rejection and resubmission. The filter test feeds EditInputFilter key by key and through bulk
 * edits.
 */
package com.torroro.shadow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.torroro.shadow.adapter.PromoteWDAdapter;
import com.torroro.shadow.util.EditInputFilter;
import com.torroro.shadow.view.main.MainActivity;
import com.torroro.shadow.view.user.PromoteActivity;
import com.torroro.shadow.view.user.UserFragment;
import com.torroro.shadow.view.user.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PromoteTest extends AppTest {

    /** Logs in an inviter whose invitee (answered) bought a month of VIP (15 yuan): one invitation, 1.5 yuan of cash-back. */
    private String inviterWithCashBack(MainActivity activity) {
        String inviter = nextPhone(), invitee = nextPhone();
        register(activity, inviter, "secret1", "");
        // Read while the inviter is still logged in, because userInfoBean holds the current user's
        // data.
        String inviteCode = UserFragment.userInfoBean.getRecommendCode();
        signOut();
        register(activity, invitee, "secret2", inviteCode);
        // The invitee's purchase is what gives the inviter a cash-back; the later checks expect
        // 1.5 on 15.0, a tenth of it.
        VipTest.becomeVip(backend, activity, invitee);
        signOut();
        // Logging in last leaves the inviter as the current user for the screens the tests open.
        login(activity, inviter, "secret1");
        return invitee;
    }

    private static PromoteActivity openPromote(MainActivity activity) {
        click(activity.findViewById(R.id.user_tv_promote));
        // The click only records the intent, so the test builds the activity from that intent and
        // runs it to resumed with setup.
        return Robolectric.buildActivity(PromoteActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void recordsLoadAndViewingEachKindClearsTheBadge() {
        MainActivity activity = startApp(true);
        String invitee = inviterWithCashBack(activity);
        View page = activity.findViewById(R.id.user_tv_name).getRootView();
        // The badge must read 2 and be visible before the screen opens, so the later GONE check
        // shows that viewing the lists cleared it.
        waitFor(() -> "2".equals(text(page, R.id.user_tv_promoteHint)) && page.findViewById(R.id.user_tv_promoteHint).isShown());

        PromoteActivity promote = openPromote(activity);
        RecyclerView list = promote.findViewById(R.id.promote_recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The name shows everything after the seventh character of the phone; for an 11-digit
        // number that is its last four digits.
        assertEquals("用户" + invitee.substring(7), text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_promotePM_tv_name));
        TabLayout tabs = promote.findViewById(R.id.promote_tabLayout);
        tabs.selectTab(tabs.getTabAt(1));
        // Switching tabs rebinds the rows, and waiting for the cash-back view avoids reading a row
        // still laid out for the previous tab.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_promoteCB_tv_cashBack) != null);
        assertEquals("充值金额：15.0", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_promoteCB_tv_recharge));
        assertEquals("返现金额：1.5", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_promoteCB_tv_cashBack));
        // The badge is expected to clear only after both tabs have been shown, so it is checked
        // last.
        waitFor(() -> page.findViewById(R.id.user_tv_promoteHint).getVisibility() == View.GONE);
    }

    @Test
    public void withdrawNeedsAnAlipayAccountThenLowersTheBalanceAndListsItPending() {
        MainActivity activity = startApp(true);
        inviterWithCashBack(activity);
        PromoteActivity promote = openPromote(activity);
        View screen = promote.getWindow().getDecorView();
        // The balance is the setup's single cash-back of 1.5.
        assertEquals("可提现余额：1.5元", text(screen, R.id.promote_tv_balance));
        waitFor(() -> text(screen, R.id.promote_tv_rule).equals("余额满1元可提现到支付宝，1-3个工作日到账"));
        click(promote.findViewById(R.id.promote_bt_withdraw));
        // An empty amount is refused locally, so the toast is there at once with no wait.
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.promote_et_amount, "1");
        click(promote.findViewById(R.id.promote_bt_withdraw));
        // An amount of 1 passes the local checks; the missing Alipay details come back only after
        // a round trip, hence the wait.
        waitFor(() -> "请先在个人信息中填写支付宝姓名和账号".equals(ShadowToast.getTextOfLatestToast()));

        click(activity.findViewById(R.id.user_tv_userInfo));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        type(info.getWindow().getDecorView(), R.id.userInfo_et_alipayName, "李四");
        type(info.getWindow().getDecorView(), R.id.userInfo_et_alipayAccount, "ls@example.com");
        click(info.findViewById(R.id.userInfo_bt_save));
        // The info screen finishes once the save succeeds, which leaves the account with payee
        // details for the next attempt.
        waitFor(info::isFinishing);

        type(screen, R.id.promote_et_amount, "2");
        click(promote.findViewById(R.id.promote_bt_withdraw));
        // 2 exceeds the 1.5 balance.
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.promote_et_amount, "1");
        click(promote.findViewById(R.id.promote_bt_withdraw));
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = promote.findViewById(R.id.promote_recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_promoteWD_tv_isSuccess) != null);
        assertEquals("提现进度：待审核", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_promoteWD_tv_isSuccess));
        assertEquals("提现金额：1.0", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_promoteWD_tv_arrive));
        // Withdrawing 1 of 1.5 leaves 0.5, which shows here and as the user page's cash-back
        // figure.
        assertEquals("可提现余额：0.5元", text(screen, R.id.promote_tv_balance));
        View page = activity.findViewById(R.id.user_tv_name).getRootView();
        waitFor(() -> "0.5".equals(text(page, R.id.user_tv_cashBack)));

        TabLayout tabs = promote.findViewById(R.id.promote_tabLayout);
        tabs.selectTab(tabs.getTabAt(1));
        // The badge is cleared before the review, so the 1 that appears after it can only come
        // from the rejection.
        waitFor(() -> page.findViewById(R.id.user_tv_promoteHint).getVisibility() == View.GONE);
        // review with false rejects this user's pending withdrawal and attaches the reason checked
        // below.
        backend.review(UserFragment.userInfoBean.getMobilePhone(), false, "支付宝账号与姓名不符");
        tabs.selectTab(tabs.getTabAt(0));
        waitFor(() -> "1".equals(text(page, R.id.user_tv_promoteHint)) && page.findViewById(R.id.user_tv_promoteHint).isShown());
        tabs.selectTab(tabs.getTabAt(2));
        // The adapter type is checked too, because until the tab's data arrives the list can still
        // be bound to another tab's adapter.
        waitFor(() -> list.getAdapter() instanceof PromoteWDAdapter && list.findViewHolderForAdapterPosition(0) != null
                && "提现进度：失败".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_promoteWD_tv_isSuccess)));
        assertEquals("支付宝账号与姓名不符", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_promoteCB_tv_failureReason));
        waitFor(() -> page.findViewById(R.id.user_tv_promoteHint).getVisibility() == View.GONE);

        // The refunded yuan is withdrawn again: the new pending record takes the failed one's row.
        type(screen, R.id.promote_et_amount, "1");
        click(promote.findViewById(R.id.promote_bt_withdraw));
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null
                && "提现进度：待审核".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_promoteWD_tv_isSuccess)));
        // An empty reason shows that the reused row was cleared and not left holding the rejection
        // text.
        assertEquals("", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_promoteCB_tv_failureReason));
    }

    /** An empty amount field with the screen's filter. */
    private EditText amountField() {
        // Built on the test context outside any activity, so only the filter's behaviour is
        // exercised.
        EditText amount = new EditText(context);
        amount.setFilters(new InputFilter[]{new EditInputFilter()});
        return amount;
    }

    /** Types each character as a keyboard would, through the amount filter. */
    private String typed(String keys) {
        EditText amount = amountField();
        // Each insert at the cursor passes the filter on its own, so a refused key is dropped and
        // typing goes on.
        for (char key : keys.toCharArray()) amount.getText().insert(amount.getSelectionEnd(), String.valueOf(key));
        return amount.getText().toString();
    }

    @Test
    public void amountFilterTakesDigitsAndOnePointTwoDecimalsAtMost300() {
        // The third decimal is refused, so 12.345 stops at 12.34.
        assertEquals("12.34", typed("12.345"));
        // The second point is dropped and the remaining digits become decimals.
        assertEquals("1.23", typed("1.2.3"));
        // The letter is dropped, and a 1 after 300 would exceed 300.
        assertEquals("300", typed("300a1"));
        // 301 would exceed 300, so the last key is refused, leaving 30.
        assertEquals("30", typed("301"));
        // A leading point gains a zero in front.
        assertEquals("0.5", typed(".5"));
        // A leading zero gives way to the next digit, so 05 becomes 5.
        assertEquals("5", typed("05"));

        EditText amount = amountField();
        // An invalid paste is refused whole, unlike typing key by key, which keeps the valid part.
        amount.getText().insert(0, "1.2.3");
        assertEquals("", amount.getText().toString());
        amount.getText().insert(0, "1.25");
        // replace also goes through the filter: changing the last digit of 1.25 gives 1.23.
        amount.getText().replace(3, 4, "3");
        assertEquals("1.23", amount.getText().toString());
        amount.getText().replace(0, 4, "12");
        assertEquals("12", amount.getText().toString());
    }
}
