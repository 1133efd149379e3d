package com.cyvalor.eunited.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and a broadcast helper for showing messages on screen.
 */
public final class CommonUtilities {

    static final String TAG = "MomsApp";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_KEY = "action";
    static final String EXTRA_VALUE = "value";

	/**
	 * Action used to display a message in the screen.
	 */
	static final String DISPLAY_MESSAGE_ACTION =
            "com.cyvalor.momsapp.DISPLAY_MESSAGE";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// Receivers must register for exactly DISPLAY_MESSAGE_ACTION, whose package prefix differs
		// from this app's package name.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// The value stored under the "action" extra is the literal string "action".
		intent.putExtra(EXTRA_KEY, EXTRA_KEY);
		context.sendBroadcast(intent);
	}
}
