/*
 * Stand-in for Google sign-in (Google's services cannot be reached): it holds the Google account
 * of the device, put there by setAccount. The sign-in Intent carries that account (or none), and
 * getSignedInAccountFromIntent answers it, or an ApiException SIGN_IN_CANCELLED when there is none.
 * A test puts the account, then hands the started sign-in Intent back as the activity's result.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;
    static GoogleSignInAccount account;

    /** Puts the device's Google account (null id: none). */
    public static void setAccount(String id, String email, String givenName, String familyName) {
        account = id == null ? null : new GoogleSignInAccount(id, email, givenName, familyName);
    }

    /** The held account, or null. */
    public static GoogleSignInAccount getDeviceAccount() {
        return account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("givenName"), data.getStringExtra("familyName")));
    }
}
