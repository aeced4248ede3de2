package com.torroro.shadow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.torroro.shadow.view.main.MainActivity;
import com.torroro.shadow.view.user.UserFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.Backend;

/**
 * Runs the app under Robolectric against the service stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected final Context context = application();
    /** The app that startApp opened, to recreate it as the system does when the phone turns. */
    protected ActivityController<MainActivity> app;

    /**
     * This is static, so no two tests in one run share a phone number.
     */
    private static int phones;

    @Before
    public void startBackend() throws IOException {
        backend = Backend.start();
        // Calls are enqueued at once rather than from a new thread, so that waitForNetwork sees them.
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> io.reactivex.rxjava3.schedulers.Schedulers.trampoline());
        // These static fields outlive a test. Clearing them lets waits on them see only this
        // test's login.
        UserFragment.userInfoBean = null;
        UserFragment.accountBean = null;
        MediaStoreStandIn.install();
        // A device creates the manifest's providers when the app starts; Robolectric only on first use.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class, "com.torroro.shadow.com.liulishuo.okdownload");
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone number no test has used yet. */
    protected static String nextPhone() {
        // The first call gives "13900000001": 139 followed by 8 digits, 11 digits in all.
        return String.format("139%08d", ++phones);
    }

    /** The SMS code that the stand-in sent to the phone, once it has arrived and the app has the reply. */
    protected String code(String phone) {
        String[] code = new String[1];
        // The code is read inside the condition, so the last read is kept when the wait ends.
        waitFor(() -> (code[0] = backend.readCode(phone)) != null);
        // This waits until the send-code call itself has ended and its reply has run, before the
        // code is typed.
        waitForNetwork();
        return code[0];
    }

    /** Waits until the app has no call under way: their replies are then on the main looper, and run. */
    protected static void waitForNetwork() {
        try {
            // This reads the private static field named okHttpClient. If it is renamed, every
            // network wait fails with an AssertionError.
            java.lang.reflect.Field client = RetrofitHTTP.class.getDeclaredField("okHttpClient");
            client.setAccessible(true);
            okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
            // Queued calls count as well as running ones, so a call not yet started is not missed.
            waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs out as the settings screen does: stored login cleared, the user page back to its placeholders. */
    protected static void signOut() {
        MyUtil.clearUserInfo(application());
        // Idling the looper makes message 4 run before this returns.
        UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(4));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers through the register dialog (the login dialog's 注册 sends message 2), then waits for the user page. */
    protected void register(MainActivity activity, String phone, String password, String inviteCode) {
        View view = openDialog(activity, 2, "registerDialog");
        type(view, R.id.register_et_phone, phone);
        click(view.findViewById(R.id.register_bt_sendCode));
        type(view, R.id.register_et_code, code(phone));
        // The name comes from the last four digits: 13900000001 gives "用户0001".
        type(view, R.id.register_et_userName, "用户" + phone.substring(7));
        type(view, R.id.register_et_password, password);
        // An empty invite code means no inviter.
        type(view, R.id.register_et_invitationCode, inviteCode);
        ((CheckBox) view.findViewById(R.id.register_cb_agree)).setChecked(true);
        click(view.findViewById(R.id.register_bt_register));
        waitFor(() -> UserFragment.accountBean != null && UserFragment.userInfoBean != null);
    }

    /** Logs in through the password login dialog and waits for the user page. */
    protected void login(MainActivity activity, String phone, String password) {
        View view = openDialog(activity, 0, "loginDialog");
        type(view, R.id.login_et_phone, phone);
        type(view, R.id.login_et_password, password);
        click(view.findViewById(R.id.login_bt_login));
        waitFor(() -> MyUtil.isLogin() && UserFragment.accountBean != null && UserFragment.userInfoBean != null);
    }

    /** Asks MainActivity for a dialog, as the app's own buttons do, and answers its view. */
    protected static View openDialog(MainActivity activity, int what, String tag) {
        MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(what));
        shadowOf(Looper.getMainLooper()).idle();
        return dialog(activity, tag).requireView();
    }

    protected static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds: replies arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The wait fails after 15 seconds, polling every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        // Idling first lets work already posted run before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("waited in vain");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the app as a user would; agreed skips the first start's welcome dialog. */
    protected MainActivity startApp(boolean agreed) {
        // The preference must be committed before the activity is built, because it is read at
        // start.
        if (agreed) context.getSharedPreferences("welcome", Context.MODE_PRIVATE).edit().putString("isAgree", "0").commit();
        // The controller is kept so that tests can recreate the activity.
        MainActivity activity = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The dialog shown under that tag, or null. */
    protected static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // This also gives null for a dialog still added under the tag but dismissed or not yet
        // showing.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    protected static void click(View view) {
        view.performClick();
        // Idling runs whatever the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
