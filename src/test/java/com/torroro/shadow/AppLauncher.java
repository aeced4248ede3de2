/*
 * Opens the app the way a user first meets it, with the agreement not yet stored, against backend,
 * and records what the screen shows. It waits until the home banner shows a picture, saves a PNG
 * and prints the visible texts, then ticks the welcome dialog's agreement, presses start and saves
 * again. save() draws the activity's window and then each showing dialog's window into a single
 * bitmap, and texts() walks the same windows for their visible text. The @Config pins a 360x720dp
 * xhdpi screen, and native graphics mode makes the drawing produce real pixels.
 */
package com.torroro.shadow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.torroro.shadow.view.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (not a test; run with -Dtest=AppLauncher): opens the app as a user would,
 * against the service stand-in, saves a picture of the screen and prints its texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppLauncher extends AppTest {

    @Test
    public void start() throws IOException {
        MainActivity activity = startApp(false);
        // The banner loads its pictures after start; without this wait the first screenshot could
        // show it empty.
        waitFor(() -> hasPicture(activity.findViewById(R.id.home_banner)));
        save(activity, "target/screen-1.png");
        // The user ticks the agreement and starts.
        View welcome = dialog(activity, "welcomeDialog").requireView();
        click(welcome.findViewById(R.id.welcome_cb_agree));
        click(welcome.findViewById(R.id.welcome_bt_beginUse));
        save(activity, "target/screen-2.png");
    }

    /**
     * The bitmap takes the size of the first window, the activity's, and later windows are drawn
     * over it in order; the path is relative to the working directory.
     */
    static void save(MainActivity activity, String path) throws IOException {
        View[] screen = screen(activity);
        Bitmap bitmap = Bitmap.createBitmap(screen[0].getWidth(), screen[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : screen) window.draw(canvas);
        File file = new File(path).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        for (View window : screen) texts(window, texts);
        System.out.println("Screen saved to " + file + "\nTexts on screen:\n  " + String.join("\n  ", texts));
    }

    /** The activity's window, then the window of each dialog showing over it. */
    static View[] screen(MainActivity activity) {
        // The activity's window comes first, so it is drawn beneath the dialogs.
        List<View> windows = new ArrayList<>(List.of(activity.getWindow().getDecorView()));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Dialog fragments with no dialog yet, or none any more, are left out.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null)
                windows.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
        }
        return windows.toArray(new View[0]);
    }

    static boolean hasPicture(View view) {
        // Depth-first search that stops at the first shown ImageView holding a drawable.
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (hasPicture(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    static void texts(View view, List<String> texts) {
        // A view that is not shown, or has no part on screen, is skipped together with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText is reported by its hint in brackets; a null hint comes out as
            // "[null]".
            if (text.length() == 0 && view instanceof EditText) text = "[" + ((EditText) view).getHint() + "]";
            // TextViews that are still empty are left out.
            if (text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
    }
}
