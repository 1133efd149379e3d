/*
 * Stand-in for the Facebook SDK's AccessToken: made at sign-in for the account held in
 * LoginManager; GraphRequest answers "me" from that account.
 */
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    final JSONObject account;

    public AccessToken(JSONObject account) {
        this.account = account;
    }
}
