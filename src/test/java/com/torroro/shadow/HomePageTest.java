/*
 * Robolectric tests of the home screen, each started through startApp(true) and each polling with
 * waitFor until the service's data has arrived. One test drives the notice switcher with the main
 * looper's clock, opens the notice on show, and checks that recreating the activity leaves the old
 * switcher still. The other waits for the banner's two pictures and checks that taps made while
 * logged out raise the login dialog.
 */
package com.torroro.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.view.main.MainActivity;
import com.youth.banner.Banner;
import com.youth.banner.holder.BannerImageHolder;

import org.junit.Test;

import java.time.Duration;

public class HomePageTest extends AppTest {

    @Test
    public void noticesFromTheServiceRotateAndOpenTheirPage() {
        MainActivity activity = startApp(true);
        TextSwitcher switcher = activity.findViewById(R.id.home_textSwitcher);
        String first = "欢迎使用光影，粘贴分享链接即可保存图片和视频";
        String second = "开通会员，下载不限次数";
        // Waiting on the joined text of both children works whichever child the switcher has in
        // front.
        waitFor(() -> shown(switcher).contains(first));

        // Four seconds of main-looper time has to be enough for the rotation to move from the
        // first notice to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shown(switcher).contains(second));
        click(switcher);
        // The click starts an activity for the notice on show, so its title extra must be the
        // second notice.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(second, intent.getStringExtra("title"));
        assertEquals("<p>会员有效期内下载不扣次数，并可选择任意清晰度。</p>", intent.getStringExtra("content"));
        StartTest.assertRulePage(intent, second, "会员有效期内下载不扣次数");

        // Turning the phone recreates the page: the old page's rotation stops with it.
        app.recreate();
        // Read after recreation, so the comparison below catches any further advance on this
        // detached switcher.
        int left = switcher.getDisplayedChild();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(left, switcher.getDisplayedChild());
    }

    /** The texts of the switcher's two views (the host swaps which one it reports as current). */
    private static String shown(TextSwitcher switcher) {
        // A TextSwitcher holds two TextViews, and this joins child 0 and child 1 with a bar.
        return ((TextView) switcher.getChildAt(0)).getText() + "|" + ((TextView) switcher.getChildAt(1)).getText();
    }

    @Test
    public void bannerShowsTheServicesPicturesAndLoggedOutTapsAskForLogin() {
        MainActivity activity = startApp(true);
        Banner<?, ?> banner = activity.findViewById(R.id.home_banner);
        waitFor(() -> banner.getAdapter() != null && banner.getRealCount() == 2);
        // ViewPager2 keeps its pages in an internal RecyclerView at child 0, which gives access to
        // view holders by adapter position.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        waitFor(() -> pages.findViewHolderForAdapterPosition(banner.getCurrentItem()) != null);
        ImageView picture = ((BannerImageHolder) pages.findViewHolderForAdapterPosition(banner.getCurrentItem())).imageView;
        waitFor(() -> picture.getDrawable() != null);

        click(picture);
        assertNotNull(dialog(activity, "loginDialog"));
        // Dismissed first, so the next assertion sees a dialog raised by the get-material button
        // and not the leftover one.
        dialog(activity, "loginDialog").dismiss();

        click(activity.findViewById(R.id.home_bt_getMaterial));
        assertNotNull(dialog(activity, "loginDialog"));
    }
}
