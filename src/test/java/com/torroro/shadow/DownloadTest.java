/*
 * Checks downloading from a pasted link: the storage permission request, saving every file a link
 * names into the media store, the resolution picker for a page of videos and audio for ordinary
 * and VIP users, the download quota, and the records screen's paging, refresh, copy and delete.
 * backend.host serves bytes and answers the URL to paste, and results are read back from
 * MediaStoreStandIn.entries. The picker is a dialog tagged resolution in the child fragment
 * manager of the page fragment tagged f0. picker() waits until it shows and its first row is
 * bound.
 */
package com.torroro.shadow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.view.main.MainActivity;
import com.torroro.shadow.view.user.DownActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadTest extends AppTest {

    /**
     * Registers and grants storage, so a paste goes straight to the network instead of asking for
     * permission.
     */
    private MainActivity loggedInWithStorage() {
        MainActivity activity = startApp(true);
        register(activity, nextPhone(), "secret1", "");
        shadowOf(application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    /** Pastes the text into the home page and presses the download button. */
    private static void paste(MainActivity activity, String text) {
        type(activity.getWindow().getDecorView(), R.id.home_et_link, text);
        click(activity.findViewById(R.id.home_bt_getMaterial));
    }

    /** The bytes of what landed in the media store, by the file name's ending. */
    private static List<String> gallery(String ending) throws Exception {
        // Contents are read as ISO-8859-1, one char per byte, so they can be compared as strings;
        // the ending alone picks the files.
        List<String> files = new ArrayList<>();
        for (File file : MediaStoreStandIn.entries.values())
            if (file.getName().endsWith(ending)) files.add(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
        return files;
    }

    @Test
    public void homeDownloadAsksForStorageThenSavesEveryFileOfTheLinkIntoTheGallery() throws Exception {
        MainActivity activity = startApp(true);
        register(activity, nextPhone(), "secret1", "");
        // Without the permission, even an empty paste only requests WRITE_EXTERNAL_STORAGE; once
        // granted, the same empty paste gets the "paste a link" toast.
        paste(activity, "");
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        paste(activity, "");
        assertEquals("请粘贴链接", ShadowToast.getTextOfLatestToast());

        String picture = backend.host("cat.jpg", "picture bytes".getBytes());
        String video = backend.host("dance.mp4", "video bytes".getBytes());
        // Both URLs are found inside the surrounding text, and each file is saved once.
        paste(activity, "快来看 " + picture + " 和 " + video + " 复制打开");
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("picture bytes"), gallery(".jpg"));
        assertEquals(List.of("video bytes"), gallery(".mp4"));
        // After success the link field is emptied, the button is enabled again, and one paste uses
        // one download: 3 becomes 2 even though two files were saved.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.home_et_link));
        assertTrue(activity.findViewById(R.id.home_bt_getMaterial).isEnabled());
        waitFor(() -> "2".equals(text(activity.findViewById(R.id.user_tv_name).getRootView(), R.id.user_tv_getDownNum)));
    }

    /** A page with two videos and a separate audio stream. */
    private String showPage() {
        backend.host("clip_720.mp4", "720 video".getBytes());
        backend.host("clip_1080.mp4", "1080 video".getBytes());
        backend.host("sound.m4a", "audio".getBytes());
        // Only show.html's address is pasted; the two videos and the audio are named by its tags.
        return backend.host("show.html", ("<video src=\"clip_720.mp4\"></video><video src=\"clip_1080.mp4\"></video>"
                + "<audio src=\"sound.m4a\"></audio>").getBytes());
    }

    @Test
    public void aPageWithVideosAndAudioOpensThePickerWhoseRowDownloadsThatVideo() throws Exception {
        MainActivity activity = loggedInWithStorage();
        String page = showPage();
        paste(activity, page);
        DialogFragment picker = picker(activity);
        TextView notice = picker.requireView().findViewById(R.id.df_Resolution_tv_notice);
        // For a user without VIP the notice is Resolution_notice1 in red and the audio row is
        // hidden.
        assertEquals(activity.getString(R.string.Resolution_notice1), notice.getText().toString());
        assertEquals(Color.RED, notice.getCurrentTextColor());
        assertEquals(View.GONE, picker.requireView().findViewById(R.id.df_Resolution_tv_audio).getVisibility());
        RecyclerView rows = picker.requireView().findViewById(R.id.df_Resolution_recyclerView);
        // Row 1 is the 1080 video, labelled as having no audio.
        TextView row1080 = (TextView) rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1080P  (无音频)", row1080.getText().toString());
        // The download button stays disabled while the picker is open.
        assertTrue(!activity.findViewById(R.id.home_bt_getMaterial).isEnabled());

        // Clicking a row downloads only that video.
        click(row1080);
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("1080 video"), gallery(".mp4"));
        click(activity.findViewById(R.id.user_tv_downRecord));
        DownActivity records = Robolectric.buildActivity(DownActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ViewPager2) records.findViewById(R.id.myDown_viewPager2)).setCurrentItem(1, false);
        waitFor(() -> records.findViewById(R.id.downVideo_recyclerView) != null
                && ((RecyclerView) records.findViewById(R.id.downVideo_recyclerView)).findViewHolderForAdapterPosition(0) != null);
        assertEquals(page, text(((RecyclerView) records.findViewById(R.id.downVideo_recyclerView)).findViewHolderForAdapterPosition(0).itemView, R.id.itemDownVideo_tv_address));

        paste(activity, page);
        // Cancelling the picker enables the button again without downloading.
        click(picker(activity).requireView().findViewById(R.id.df_Resolution_bt_cancel));
        assertTrue(activity.findViewById(R.id.home_bt_getMaterial).isEnabled());

        // Turning the phone while the picker shows: the page comes back without it, ready to send again.
        paste(activity, page);
        picker(activity);
        // app is the controller from startApp; after recreation the picker is not restored and the
        // button is enabled.
        MainActivity turned = app.recreate().get();
        waitFor(() -> turned.getSupportFragmentManager().findFragmentByTag("f0") != null && turned.findViewById(R.id.home_bt_getMaterial) != null);
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("f0").getChildFragmentManager().findFragmentByTag("resolution"));
        assertTrue(turned.findViewById(R.id.home_bt_getMaterial).isEnabled());
    }

    @Test
    public void forVipThePickerOffersEveryHeightAndTheAudioAndDownloadsTheServicesAnswer() throws Exception {
        MainActivity activity = startApp(true);
        String phone = nextPhone();
        register(activity, phone, "secret1", "");
        VipTest.becomeVip(backend, activity, phone);
        shadowOf(application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String page = showPage();
        paste(activity, page);
        View picker = picker(activity).requireView();
        // For VIP the notice is Resolution_notice0, and row 0 reads plain 720P with no audio
        // suffix.
        assertEquals(activity.getString(R.string.Resolution_notice0), text(picker, R.id.df_Resolution_tv_notice));
        RecyclerView rows = picker.findViewById(R.id.df_Resolution_recyclerView);
        assertEquals("720P", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        click(rows.findViewHolderForAdapterPosition(1).itemView);
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("1080 video"), gallery(".mp4"));

        // The toast is reset so the next waitFor cannot match the earlier success.
        ShadowToast.reset();
        paste(activity, page);
        // The audio row can be used by VIP, and its download lands under an .mp4 name.
        click(picker(activity).requireView().findViewById(R.id.df_Resolution_tv_audio));
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(gallery(".mp4").contains("audio"));
        assertEquals("3", text(activity.findViewById(R.id.user_tv_name).getRootView(), R.id.user_tv_getDownNum));
    }

    static DialogFragment picker(MainActivity activity) {
        // Both the dialog and its first bound row are waited for, because the rows fill after a
        // reply.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("f0").getChildFragmentManager().findFragmentByTag("resolution") != null);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("f0")
                .getChildFragmentManager().findFragmentByTag("resolution");
        RecyclerView rows = picker.requireView().findViewById(R.id.df_Resolution_recyclerView);
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        return picker;
    }

    @Test
    public void aUserWithNoDownloadsLeftIsRefused() {
        MainActivity activity = loggedInWithStorage();
        String picture = backend.host("one.png", "one".getBytes());
        // A new account starts with 3 downloads; the toast is reset after each one so that each
        // wait sees that paste's own success.
        for (int i = 0; i < 3; i++) {
            paste(activity, picture);
            waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        // The fourth paste is refused for lack of downloads, and the button is enabled again.
        paste(activity, picture);
        waitFor(() -> "下载次数已用完，请购买下载包或开通会员".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.home_bt_getMaterial).isEnabled());
    }

    @Test
    public void recordsPageRefreshSelectAllDeleteAndCopy() {
        MainActivity activity = loggedInWithStorage();
        StringBuilder page = new StringBuilder();
        // Twelve one-byte images are named by a single album page.
        for (int i = 1; i <= 12; i++) page.append("<img src=\"").append(backend.host("p" + i + ".jpg", new byte[]{(byte) i})).append("\">");
        String link = backend.host("album.html", page.toString().getBytes());
        paste(activity, link);
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));

        click(activity.findViewById(R.id.user_tv_downRecord));
        DownActivity records = Robolectric.buildActivity(DownActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = records.findViewById(R.id.downPic_recyclerView);
        // The records list loads 10 rows first; scrolling to the last one loads the other 2,
        // giving 12.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.smoothScrollToPosition(9);
        // Two seconds of looper time let the smooth scroll finish and reach the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        SwipeRefreshLayout swipe = records.findViewById(R.id.downPic_swipeRefresh);
        swipe.setRefreshing(true);
        pull(swipe);
        // A refresh reloads only the first 10 rows and stops the spinner.
        waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 10);

        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(link, text(row, R.id.itemDownPic_tv_address));
        click(row.findViewById(R.id.itemDownPic_img_copy));
        // The copy icon puts the row's link on the clipboard and confirms with a toast.
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(link, ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        ((CheckBox) records.findViewById(R.id.downPic_cb_selectAll)).setChecked(true);
        click(records.findViewById(R.id.downPic_bt_delete));
        // Select-all ticks only the 10 rows that are loaded, so 2 of the 12 remain after the
        // delete, and the box is cleared afterwards.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(!((CheckBox) records.findViewById(R.id.downPic_cb_selectAll)).isChecked());
        RecyclerView videos = records.findViewById(R.id.downVideo_recyclerView);
        // Only pictures were saved, so the video page is either not built or empty.
        assertTrue(videos == null || videos.getAdapter().getItemCount() == 0);

        // The login runs out while the records are open: a pull on either page still ends.
        MyUtil.token = "expired";
        for (int tab = 0; tab < 2; tab++) {
            ((ViewPager2) records.findViewById(R.id.myDown_viewPager2)).setCurrentItem(tab, false);
            int id = tab == 0 ? R.id.downPic_swipeRefresh : R.id.downVideo_swipeRefresh;
            waitFor(() -> records.findViewById(id) != null);
            SwipeRefreshLayout pulled = records.findViewById(id);
            // Calling the listener does not show the spinner, so it is set first; the wait then
            // sees the app clear it.
            pulled.setRefreshing(true);
            pull(pulled);
            waitFor(() -> !pulled.isRefreshing());
        }
    }

    /** Pulls to refresh as a finger would: the layout calls its listener. */
    private static void pull(SwipeRefreshLayout swipe) {
        try {
            // The refresh listener is read from the layout's private field and called directly, as
            // the gesture would call it.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing field, which would mean a different SwipeRefreshLayout, fails the test
            // instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
