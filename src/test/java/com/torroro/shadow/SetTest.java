/*
 * Robolectric tests of the settings screen, which openSettings builds from the intent fired by the
 * user page's settings button. One checks that signing out finishes the screen, ends the login and
 * resets the user page, so that protected items ask for a login again. The other changes the
 * backend's published release to check both outcomes of the version check, then restores the first
 * release.
 */
package com.torroro.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.view.main.MainActivity;
import com.torroro.shadow.view.user.SetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SetTest extends AppTest {

    private static SetActivity openSettings(MainActivity activity) {
        click(activity.findViewById(R.id.user_ib_set));
        return Robolectric.buildActivity(SetActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void signOutClearsTheLoginAndTheUserPage() {
        MainActivity activity = startApp(true);
        register(activity, nextPhone(), "secret1", "");
        SetActivity settings = openSettings(activity);
        click(settings.findViewById(R.id.set_bt_signOut));
        // Sign-out finishes the screen right away, so no wait is needed.
        assertTrue(settings.isFinishing());
        assertFalse(MyUtil.isLogin());
        View page = activity.findViewById(R.id.user_tv_name).getRootView();
        // Once the login is gone the page falls back to its default nickname and a zero count.
        assertEquals("用户昵称", text(page, R.id.user_tv_name));
        assertEquals("0", text(page, R.id.user_tv_getDownNum));
        click(page.findViewById(R.id.user_tv_downRecord));
        assertNotNull(dialog(activity, "loginDialog"));
    }

    @Test
    public void versionCheckSaysUpToDateOrOpensTheNewVersionsAddress() {
        MainActivity activity = startApp(true);
        register(activity, nextPhone(), "secret1", "");
        SetActivity settings = openSettings(activity);
        click(settings.findViewById(R.id.set_tv_version));
        // While the backend's release matches the app, the check ends in this toast.
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Publishing 1.1 makes the next check find a newer version.
        backend.release("1.1", "https://app.service.example/download/shadow-1.1.apk");
        click(settings.findViewById(R.id.set_tv_version));
        // The version answer comes over the network, and the view intent exists only after it is
        // handled.
        waitForNetwork();
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://app.service.example/download/shadow-1.1.apk", download.getDataString());
        // Puts 1.0 back so the backend again reports the app as current.
        backend.release("1.0", "https://app.service.example/download/shadow-1.0.apk");
    }
}
