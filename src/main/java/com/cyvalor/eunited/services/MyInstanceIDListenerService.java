/*
 * Responds to an instance-ID token refresh by reading the current token from FirebaseInstanceId
 * and then running the base service's own refresh handling.
 */
package com.cyvalor.eunited.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        final String token = FirebaseInstanceId.getInstance().getToken();
        super.onTokenRefresh();
    }

}
