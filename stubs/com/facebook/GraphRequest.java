/*
 * Stand-in for the Facebook SDK's GraphRequest (Facebook's Graph API cannot be reached): the "me"
 * request answers, on the main thread, the profile of the signed-in account held by the token.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = accessToken == null ? null : me();
            callback.onCompleted(me, new GraphResponse());
        });
    }

    /** The account's id and each requested field it holds; it has no photo: "picture" has an empty URL. */
    private JSONObject me() {
        try {
            JSONObject me = new JSONObject().put("id", accessToken.account.getString("id"));
            for (String field : parameters.getString("fields", "").split(",")) {
                String name = field.replaceAll("[.(].*", "");
                if (name.equals("picture")) {
                    me.put(name, new JSONObject().put("data", new JSONObject().put("url", "")));
                } else if (accessToken.account.has(name)) {
                    me.put(name, accessToken.account.get(name));
                }
            }
            return me;
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
