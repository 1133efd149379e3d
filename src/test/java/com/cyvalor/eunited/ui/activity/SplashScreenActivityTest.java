/*
 * Launches SplashScreenActivity against the stub server and follows what it does with
 * base_config.php's reply: the alert ids set through setAlert, failures set through
 * failBaseConfig, and the webview extra that skips the server. Waits go through alert, which polls
 * until a DialogUtilities dialog with a YesButton is showing, and awaitStarted, which polls until
 * the activity has started another. alert, yes and text are package-visible so that
 * MainActivityTest can use them too.
 */
package com.cyvalor.eunited.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.testing.StubBackend;
import com.cyvalor.eunited.utils.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubBackend server;

    @Before
    public void setUp() {
        server = StubBackend.start();
    }

    @Test
    public void launcherGoesOnToMainWithTheServersBaseUrl() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        // MainActivity follows once base_config.php has answered, and mainBaseUrl is expected to
        // be api_base_url with trailing slashes replaced as in the regex.
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertEquals(context.getString(R.string.api_base_url).replaceAll("/*$", "/"),
                AppPreference.Companion.getInstance(context).getString("mainBaseUrl"));
    }

    @Test
    public void alertsThatGoOn() {
        // Alert 1 shows its message and holds MainActivity back until yes is pressed.
        server.setAlert(1, "Read on", "");
        SplashScreenActivity splash = launch();
        assertEquals("Read on", text(alert(), R.id.TextTextView));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        yes();
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());

        // Alert 3 carries a URL: yes first starts a view of that URL, then MainActivity, so the
        // two started intents are read in that order.
        server.setAlert(3, "New site", "https://news.example/new");
        splash = launch();
        alert();
        yes();
        assertEquals("https://news.example/new", shadowOf(splash).getNextStartedActivity().getDataString());
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void alertsAndRefusalsThatStop() {
        // Alert 2 titles the dialog "SampleNews" and yes finishes the splash instead of going on.
        server.setAlert(2, "Closed", "");
        assertStopsAfterYes(launch(), "SampleNews");

        server.setAlert(4, "Update", "");
        SplashScreenActivity splash = launch();
        assertStopsAfterYes(splash, "SampleNews");
        // Alert 4 also finishes the splash, after starting the market page for this package.
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());

        // A single 403 reply puts the code into the title and stops at once, without a retry.
        server.failBaseConfig(1, 403);
        assertStopsAfterYes(launch(), "SampleNews (403)");
    }

    @Test
    public void aFailingServerIsAskedTwiceThenTheNetworkDialogShows() {
        // Code 0 closes the connection with no reply; 100 failures outlast every attempt the app
        // makes.
        server.failBaseConfig(100, 0);
        assertStopsAfterYes(launch(), "网络连接故障");
        // one loading dialog per attempt, then the network dialog
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aServerErrorIsShownThenAskedAgainThenTheNetworkDialogShows() {
        // Each 500 reply shows a "Connectivity Error" dialog whose yes sends the request again;
        // after two of them the network dialog ends the launch.
        server.failBaseConfig(100, 500);
        SplashScreenActivity splash = launch();
        for (int attempt = 0; attempt < 2; attempt++) {
            assertEquals("Connectivity Error", text(alert(), R.id.TitleTextView));
            yes();
        }
        assertStopsAfterYes(splash, "网络连接故障");
    }

    @Test
    public void webviewExtraOpensTheWebPage() {
        // The webview URL is stored in the "webview" preferences for SinchewWebActivity, and the
        // splash finishes without asking the server.
        Intent intent = new Intent(context, SplashScreenActivity.class).putExtra("webview", "https://news.example/story");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();

        assertEquals(SinchewWebActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://news.example/story", context.getSharedPreferences("webview", 0).getString("url", null));
        assertTrue(splash.isFinishing());
    }

    /**
     * Builds the splash without the launcher intent; it still asks base_config.php.
     */
    private SplashScreenActivity launch() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private static Intent awaitStarted(Activity activity) {
        // peek does not consume the intent, so the wait can poll it; get then consumes it, so a
        // second call sees the next start.
        StubBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertStopsAfterYes(Activity activity, String title) {
        assertEquals(title, text(alert(), R.id.TitleTextView));
        yes();
        assertTrue(activity.isFinishing());
    }

    /** The DialogUtilities dialog being shown, once there is one. */
    static Dialog alert() {
        // Only the latest dialog is checked, and it must be showing with a YesButton, so a dialog
        // without a YesButton on top does not end the wait.
        StubBackend.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.YesButton) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
        // Idling the main looper runs what the click posted before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
