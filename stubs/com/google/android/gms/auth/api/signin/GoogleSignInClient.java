/* Stand-in for Google sign-in's GoogleSignInClient: makes the sign-in Intent for the device's account. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The Intent carries the held account (the e-mail only when asked for), or nothing when there is none. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        GoogleSignInAccount a = GoogleSignIn.account;
        if (a != null) {
            intent.putExtra("id", a.getId()).putExtra("givenName", a.getGivenName())
                    .putExtra("familyName", a.getFamilyName());
            if (options.requestEmail) {
                intent.putExtra("email", a.getEmail());
            }
        }
        return intent;
    }

    /** No session is kept between sign-ins: signing out is done at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
