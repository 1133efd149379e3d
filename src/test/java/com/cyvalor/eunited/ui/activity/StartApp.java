/*
 * Launches the app's launcher activity under Robolectric and waits until it either starts another
 * activity or shows a dialog with a Yes button. If another activity was started, that activity is
 * built and waited on until its loading dialog closes. The screen reached is printed with its
 * visible texts and the texts of any showing dialog, and its window is drawn into a PNG.
 * StubBackend is started first so the network calls the screens make have a server that answers
 * them.
 */
package com.cyvalor.eunited.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.testing.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The README start command, not a test (its name is outside surefire's default test patterns):
 * `mvn -B test -Dtest=StartApp` runs the stand-in server, starts the app through its launcher intent,
 * follows it to the next screen, prints that activity with its visible texts and writes a PNG of its
 * window (-Dapp.start.png, default target/start/main.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubBackend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher component's class name is resolved by reflection, so the path follows
        // whatever activity is declared as launcher; setup() drives it through create, start,
        // resume and visible.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println("Launched: " + splash.getClass().getName());
        // Each check advances the splash activity's main looper by 100 ms of virtual time, so
        // delayed posts get to run between checks; the condition holds once an activity start is
        // queued or a showing dialog contains YesButton.
        StubBackend.await(() -> {
            shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            return shadowOf(splash).peekNextStartedActivity() != null
                    || dialog != null && dialog.isShowing() && dialog.findViewById(R.id.YesButton) != null;
        });
        // getNextStartedActivity removes the intent from the queue; null here means the wait ended
        // on the dialog, not on a start.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // a base_config alert that waits for the user: show it where it stands
        if (next == null) {
            print(splash);
            return;
        }
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // The 2000 ms deadline gives the next screen time to show its loading dialog before
        // loading() is checked; a check made before the dialog appears would pass at once.
        long settled = System.currentTimeMillis() + 2000;
        StubBackend.await(() -> System.currentTimeMillis() > settled && !loading());
        print(shown);
    }

    /** A loading dialog (a plain Dialog) is still up. */
    static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Comparing the exact class rather than using instanceof counts only plain Dialog
            // instances, so an AlertDialog or other subclass shown over the screen does not keep
            // the wait going.
            if (dialog.isShowing() && dialog.getClass() == Dialog.class) {
                return true;
            }
        }
        return false;
    }

    private static void print(Activity activity) throws Exception {
        System.out.println("Activity shown: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        printTexts("  ", decor);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog over it:");
                printTexts("  ", dialog.getWindow().getDecorView());
            }
        }
        // The bitmap takes the decor view's laid-out size, which follows the 360x640 dp xhdpi
        // qualifiers on the class, and NATIVE graphics mode lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // getAbsoluteFile keeps getParentFile non-null even for a bare file name, and mkdirs lets
        // the default path work in a fresh build tree.
        File png = new File(System.getProperty("app.start.png", "target/start/main.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: " + png);
    }

    private static void printTexts(String indent, View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped so blank labels print nothing; the indent stays the same at
        // every depth, so the output is a flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(indent, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
