/*
 * Stand-in for the Facebook SDK's LoginManager (Facebook's sign-in cannot be reached): it holds
 * the Facebook account of the device, put there by setAccount; a sign-in answers with it, or as
 * cancelled when there is none.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static JSONObject account;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Puts the device's Facebook account (null id: none). */
    public static void setAccount(String id, String email, String firstName, String lastName) {
        try {
            account = id == null ? null : new JSONObject().put("id", id).put("email", email)
                    .put("first_name", firstName).put("last_name", lastName);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Signs in with the held account; the answer goes to the callback. */
    public void logIn(FacebookCallback<LoginResult> callback) {
        if (account == null) {
            callback.onCancel();
            return;
        }
        callback.onSuccess(new LoginResult(new AccessToken(account)));
    }

    /** No session is kept between sign-ins: nothing to end. */
    public void logOut() {
    }
}
