/*
 * Handles push callbacks from the GCM client library: a new registration id goes to the app server
 * through ServerUtilities.register, and unregistration goes through ServerUtilities.unregister.
 * Each incoming message records its "action" value in SharedPreferences. It uses the
 * "CustomTabPush" file when this process is in the foreground and "PushNotificationPref"
 * otherwise, then broadcasts the "price" text and posts a notification. The static
 * generateNotification also reports deleted messages; its notifications reuse id 0 and open
 * MainActivity with the history flag set.
 */
package com.cyvalor.eunited.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.ui.activity.MainActivity;
import com.cyvalor.eunited.utils.CommonUtilities;
import com.cyvalor.eunited.utils.GcmHelper;
import com.cyvalor.eunited.utils.ServerUtilities;
import com.google.android.gcm.GCMBaseIntentService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/** Action string for opening mainactivity as History tab. **/
	public static final String GCM_OPEN_HISTORY = "openHistoryInMainActivity";
	/**
	 * Serves both as the SharedPreferences key for the stored action and as an intent extra name.
	 */
	static final String EXTRA_KEY = "action";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// A NullPointerException anywhere here is printed and skips the server registration. That
		// includes the one raised when packageInfo stays null after a failed package lookup.
		try {
			LoginUser loginUser = new LoginUser(context);
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String versionName = packageInfo.versionName;
			ServerUtilities.register(context, GcmHelper.deviceType, registrationId);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		ServerUtilities.unregister(context, GcmHelper.deviceType, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		// Either extra may be absent and read as null. A null action passed to putString removes
		// the stored key, and a null message gives a notification without text.
		String message = intent.getExtras().getString("price");
		String action = intent.getExtras().getString("action");
		// Foreground test: this process's own importance. The running tasks the platform lists are
		// only this app's own, so their top activity says nothing about what is on screen.
		ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(state);
		if (state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			// app is in foreground
			SharedPreferences tabSP = context.getSharedPreferences(
					"CustomTabPush", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = tabSP.edit();
			e.putString(EXTRA_KEY, action).commit();
		} else {
			// app is in background
			SharedPreferences prefs = context.getSharedPreferences(
					"PushNotificationPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("push", true).commit();

			editor.putString(EXTRA_KEY, action).commit();
		}

		// notifies user
		CommonUtilities.displayMessage(context, message);
		generateNotification(context, message);

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		// With total 3 the notification text reads "onDeletedMessages() total=3".
		String message = "onDeletedMessages() total=" + total;

		// notifies user
		generateNotification(context, message);

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@Override
	public void onError(Context context, String errorId) {

	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	public static void generateNotification(Context context, String message) {
		int icon = R.drawable.noti_icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation")

		//Put intent for open app content into the Notification
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// The extra asks MainActivity to open its history tab. CLEAR_TOP with SINGLE_TOP lets a
		// running MainActivity receive the intent instead of a new instance stacking on top.
		notificationIntent.putExtra(GCM_OPEN_HISTORY, true);
		notificationIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		Notification notificationNewVersion = new Notification(icon, message, when);
		try {
			// setLatestEventInfo is looked up by reflection so the call compiles against SDKs that
			// lack it. Where the runtime lacks it, the exception is printed and the notification
			// is posted without its title, text and tap action.
			Method deprecatedMethod = notificationNewVersion.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
			deprecatedMethod.invoke(notificationNewVersion, context, title, message, contentIntent);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		notificationNewVersion.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationNewVersion.priority = Notification.PRIORITY_HIGH;
		notificationNewVersion.defaults |= Notification.DEFAULT_SOUND;
		notificationNewVersion.defaults |= Notification.DEFAULT_VIBRATE;
		// Id 0 means each call replaces the previous notification this app posted with id 0,
		// including the scheduled-download ones.
		notificationManager.notify(0, notificationNewVersion);
		notificationIntent.putExtra(EXTRA_KEY, notificationIntent.getStringExtra(EXTRA_KEY));
	}

}
