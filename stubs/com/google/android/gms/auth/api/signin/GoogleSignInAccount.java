/* Stand-in for Google sign-in's GoogleSignInAccount: the account a Google sign-in answered. */
package com.google.android.gms.auth.api.signin;

/**
 * Holds only the id, e-mail and names; Play services' class also has an ID token and a photo.
 */
public final class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String givenName;
    private final String familyName;

    GoogleSignInAccount(String id, String email, String givenName, String familyName) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
