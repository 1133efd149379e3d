/*
 * Checks push handling under Robolectric: a Firebase message and a GCM message each post a
 * notification, and a tap is simulated by starting the intent saved in that notification. The test
 * then follows the activities each screen starts until it reaches the page or history screen it
 * expects. tappedNotification reads notification id 0 and startedFrom drains an activity's
 * started-activity queue for one target class; both are shared by the first two tests. The third
 * test checks that token registration adds tokens to StubBackend's device list and that
 * unregistration removes the legacy one.
 */
package com.cyvalor.eunited.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.testing.StubBackend;
import com.cyvalor.eunited.ui.activity.MainActivity;
import com.cyvalor.eunited.ui.activity.PushNotificationActivity;
import com.cyvalor.eunited.ui.activity.SinchewWebActivity;
import com.cyvalor.eunited.ui.activity.SplashScreenActivity;
import com.cyvalor.eunited.ui.fragment.SinchewWebFragment;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: push messages through their notifications to the screens they open; push tokens on the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The C2DM registration action is used both to register a token and, with the "unregistered"
     * extra, to remove it.
     */
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private final Context app = RuntimeEnvironment.getApplication();

    private Intent tappedNotification() {
        // The first test reads both of its messages through id 0, so each notification must be
        // posted under that id.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // getSavedIntent returns the Intent held by the PendingIntent, which the tests start in
        // place of a real tap.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static Intent startedFrom(Activity activity, Class<?> target) {
        Intent intent;
        // Each call removes one started intent; any that do not name the target are skipped and
        // lost. When the queue runs dry an AssertionError names the missing class.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (target.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(target.getSimpleName() + " not started");
    }

    @Test
    public void firebaseMessageOpensItsPageThroughSplash() {
        Bundle message = new Bundle();
        // The gcm.notification.* keys give the RemoteMessage a notification payload, while
        // "webview" is a data entry carrying the page URL.
        message.putString("gcm.notification.title", "Breaking");
        message.putString("gcm.notification.body", "Read the story");
        message.putString("webview", "https://news.example/story");
        // onMessageReceived is called directly on the service Robolectric created, without any
        // Firebase delivery.
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived(new RemoteMessage(message));

        Intent splash = tappedNotification();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // setup() runs the splash through create, start and resume, during which it starts
        // SinchewWebActivity with the URL.
        Activity splashActivity = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        SinchewWebActivity web = Robolectric.buildActivity(SinchewWebActivity.class, startedFrom(splashActivity, SinchewWebActivity.class)).setup().get();
        SinchewWebFragment page = (SinchewWebFragment) web.getSupportFragmentManager().findFragmentById(R.id.sinchewactivity_sinchewwebfragment);
        // The URL must reach the fragment's WebView, read here through its shadow's last loaded
        // URL.
        assertEquals("https://news.example/story", shadowOf(page.getMainWebView()).getLastLoadedUrl());

        // With title and body removed the same bundle becomes a data-only message.
        message.remove("gcm.notification.title");
        message.remove("gcm.notification.body");
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived(new RemoteMessage(message));
        assertEquals("a data-only message is shown too", "https://news.example/story", tappedNotification().getStringExtra("webview"));
    }

    @Test
    public void gcmMessageOpensTheHistoryThroughMain() throws Exception {
        StubBackend backend = StubBackend.start();
        // The "price" extra becomes the notification text and the "action" extra is the entry
        // later shown in the history list.
        Robolectric.setupService(GCMIntentService.class).onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("price", "Today's paper is out").putExtra("action", "store"));

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Today's paper is out", String.valueOf(shadowOf(shown).getContentText()));
        Intent main = tappedNotification();
        // The GCM_OPEN_HISTORY extra makes MainActivity start PushNotificationActivity, which
        // startedFrom then finds.
        assertTrue(main.getBooleanExtra(GCMIntentService.GCM_OPEN_HISTORY, false));
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        PushNotificationActivity history = Robolectric.buildActivity(PushNotificationActivity.class,
                startedFrom(mainActivity, PushNotificationActivity.class)).setup().get();
        // The history's ListView is the container's first child; its first item is the received
        // message's action.
        ListView list = (ListView) ((ViewGroup) history.findViewById(R.id.push_history_container)).getChildAt(0);
        assertEquals("store", list.getAdapter().getItem(0));

        // MainActivity registered its GCM token through GcmHelper.
        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        // await polls because the token reaches the backend only some time after MainActivity
        // starts.
        StubBackend.await(() -> backend.deviceTokens().contains(token));
    }

    @Test
    public void tokensAreAddedToTheServerAndDeleted() throws Exception {
        StubBackend backend = StubBackend.start();
        // The intent service is created and its onHandleIntent called directly, so the
        // registration finishes before the assertion.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().get().onHandleIntent(new Intent());
        assertTrue(backend.deviceTokens().contains(InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null)));

        GCMIntentService gcm = Robolectric.setupService(GCMIntentService.class);
        // The "registration_id" extra carries the token to register.
        gcm.onHandleIntent(new Intent(REGISTRATION).putExtra("registration_id", "legacy-token"));
        assertTrue(backend.deviceTokens().contains("legacy-token"));
        gcm.onHandleIntent(new Intent(REGISTRATION).putExtra("unregistered", "yes"));
        assertFalse(backend.deviceTokens().contains("legacy-token"));
    }
}
