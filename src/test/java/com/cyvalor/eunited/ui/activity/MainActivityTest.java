/*
 * Opens MainActivity against the stub server and checks which fragment sits in content_frame after
 * drawer taps, back presses, a dashboard redirection extra and a maintenance reply. start and tap
 * both end in awaitCheck, which waits until StartApp.loading() is false, so each assertion sees
 * the screen after the device check and the loading it starts. The dialog helpers alert, text and
 * yes come from SplashScreenActivityTest.
 */
package com.cyvalor.eunited.ui.activity;

import static com.cyvalor.eunited.ui.activity.SplashScreenActivityTest.alert;
import static com.cyvalor.eunited.ui.activity.SplashScreenActivityTest.text;
import static com.cyvalor.eunited.ui.activity.SplashScreenActivityTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.store.StoreMainFragmentContainer;
import com.cyvalor.eunited.testing.StubBackend;
import com.cyvalor.eunited.ui.fragment.EpaperContactUsFragment;
import com.cyvalor.eunited.ui.fragment.EpaperSettingsFragment;
import com.cyvalor.eunited.ui.fragment.membership.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubBackend server;

    @Before
    public void setUp() {
        server = StubBackend.start();
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity main = start(new Intent());
        assertTrue(content(main) instanceof StoreMainFragmentContainer);

        ListView drawer = main.findViewById(R.id.main_activity_drawer_list);
        // Row 3's title is read from the adapter's own view, so the test checks the label as well
        // as the fragment the tap opens.
        assertEquals("Settings", ((TextView) drawer.getAdapter().getView(3, null, drawer).findViewById(R.id.drawer_row_title)).getText());
        tap(drawer, 3);
        assertTrue(content(main) instanceof EpaperSettingsFragment);
        tap(drawer, 6);
        assertTrue(content(main) instanceof EpaperContactUsFragment);
    }

    @Test
    public void backPopsThenReturnsHomeThenAsksBeforeClosing() {
        MainActivity main = start(new Intent());
        ListView drawer = main.findViewById(R.id.main_activity_drawer_list);
        // Row 4 opens the screen that the first back press must return to, which the assertion
        // below expects to be LoginFragment.
        tap(drawer, 4);
        main.setZero();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new EpaperSettingsFragment()).addToBackStack(null).commit();
        // Fragment commits run on the main looper, so idling it puts Settings on the back stack
        // before the back presses.
        shadowOf(Looper.getMainLooper()).idle();

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof LoginFragment);
        // The second back press leaves the login screen for the store home and starts loading
        // again, hence awaitCheck rather than a plain idle.
        main.onBackPressed();
        awaitCheck();
        assertTrue(content(main) instanceof StoreMainFragmentContainer);

        // On the home screen, back no longer navigates; it asks through the close dialog, and
        // answering yes finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.dialog_close_app_title), text(alert(), R.id.TitleTextView));
        yes();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dashboardRedirectionOpensLogin() {
        // "101" is a section of edition "11" in the stub catalogue; the test stores no user, and
        // the redirection is expected to land on login.
        MainActivity main = start(new Intent().putExtra("dashboardRedirection", "101"));
        assertTrue(content(main) instanceof LoginFragment);
    }

    @Test
    public void maintenanceReplyClosesTheApp() {
        // deviceCheck.php now answers maintenance "true", and the start's check must end in the
        // maintenance dialog.
        server.setMaintenance(true);
        MainActivity main = start(new Intent());
        assertEquals(main.getString(R.string.dialog_maintainance_app_message), text(alert(), R.id.TextTextView));
        yes();
        assertTrue(main.isFinishing());
    }

    private static MainActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        awaitCheck();
        return main;
    }

    private static void tap(ListView drawer, int row) {
        drawer.performItemClick(null, row, row);
        awaitCheck();
    }

    /** Until the device check of a drawer tap, and the loading it starts, are done. */
    private static void awaitCheck() {
        StubBackend.await(() -> !StartApp.loading());
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
