/*
 * Robolectric tests of the first launch, started with startApp(false): the two main tabs, the home
 * page's link field and the welcome dialog. They check that the dialog ignores Back, requires the
 * agreement tick, stores the agreement in shared preferences and does not return on a later
 * launch. They also check that its two agreement links open RuleActivity with the service's texts.
 * HomePageTest and UserScreensTest also call assertRulePage, each with an intent it has captured.
 */
package com.torroro.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.torroro.shadow.view.main.MainActivity;
import com.torroro.shadow.view.main.RuleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTabsHomePageAndWelcomeDialog() {
        MainActivity activity = startApp(false);

        TabLayout tabs = activity.findViewById(R.id.main_tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", tabs.getTabAt(0).getText());
        assertEquals("我的", tabs.getTabAt(1).getText());
        assertNotNull(activity.findViewById(R.id.home_et_link));
        assertNotNull(dialog(activity, "welcomeDialog"));
    }

    @Test
    public void welcomeDialogNeedsTheTickAndIsRememberedOnceAgreed() {
        MainActivity activity = startApp(false);
        Dialog welcome = dialog(activity, "welcomeDialog").getDialog();

        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A full down and up of Back reaches the dialog, and it must stay shown, so the dialog
        // can't be closed without agreeing.
        assertTrue(welcome.isShowing());

        click(welcome.findViewById(R.id.welcome_bt_beginUse));
        // Without the tick the button only shows a toast and leaves the dialog up.
        assertEquals("请先阅读协议并勾选", ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isShowing());

        ((CheckBox) welcome.findViewById(R.id.welcome_cb_agree)).setChecked(true);
        click(welcome.findViewById(R.id.welcome_bt_beginUse));
        assertNull(dialog(activity, "welcomeDialog"));
        // The agreement is stored as the string 0 under isAgree in the welcome preferences.
        assertEquals("0", context.getSharedPreferences("welcome", 0).getString("isAgree", null));

        // A second MainActivity, built directly and not through startApp, reads the stored flag
        // and must not show the dialog.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(dialog(again, "welcomeDialog"));
    }

    @Test
    public void agreementLinksOpenTheServicesRulePages() {
        MainActivity activity = startApp(false);
        Dialog welcome = dialog(activity, "welcomeDialog").getDialog();

        click(welcome.findViewById(R.id.welcome_tv_userAgreement));
        assertRulePage(shadowOf(activity).getNextStartedActivity(), "用户协议", "使用本应用即表示您同意遵守本协议");
        click(welcome.findViewById(R.id.welcome_tv_privacyAgreement));
        assertRulePage(shadowOf(activity).getNextStartedActivity(), "隐私协议", "我们只收集提供服务所必需的信息");
    }

    static void assertRulePage(Intent intent, String title, String content) {
        // The target class is checked first, so a wrong intent fails here and not while the page
        // is being built.
        assertEquals(RuleActivity.class.getName(), intent.getComponent().getClassName());
        RuleActivity page = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
        TextView tv_title = page.findViewById(R.id.agreement_tv_title);
        // The title is set only once the page's content has loaded, hence the wait.
        waitFor(() -> title.equals(tv_title.getText().toString()));
        WebView webView = page.findViewById(R.id.agreement_wv);
        // The shadow records the last loadDataWithBaseURL call, so the content has to arrive as
        // HTML data through that call.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(content));
    }
}
