package com.torroro.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.torroro.shadow.view.main.MainActivity;
import com.torroro.shadow.view.main.WelcomeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTabsHomePageAndWelcomeDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.main_tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", tabs.getTabAt(0).getText());
        assertEquals("我的", tabs.getTabAt(1).getText());
        assertNotNull(activity.findViewById(R.id.home_et_link));
        WelcomeDialog welcome = (WelcomeDialog) activity.getSupportFragmentManager().findFragmentByTag("welcomeDialog");
        assertNotNull(welcome);
        assertNotNull(welcome.getDialog());
    }
}
