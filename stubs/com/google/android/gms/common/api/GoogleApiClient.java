/*
 * Stand-in for Play services' GoogleApiClient (Google's services cannot be reached): connect()
 * answers on the main thread with the Google account held by the GoogleSignIn stand-in, or as
 * failed with SIGN_IN_REQUIRED when there is none.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private GoogleSignInAccount account;

    private GoogleApiClient(Builder builder) {
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            account = GoogleSignIn.getDeviceAccount();
            if (account != null) {
                callbacks.onConnected(null);
            } else {
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
            }
        });
    }

    public void disconnect() {
        account = null;
    }

    /** The account this client is connected with, or null. */
    public GoogleSignInAccount getAccount() {
        return account;
    }

    public static final class Builder {

        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        /**
         * The context is not kept.
         */
        public Builder(android.content.Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        /**
         * The API is ignored, so build() also accepts a client with no API added, whereas the Play
         * services builder throws for that.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * The scope is ignored, so connecting asks for no permission.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
