/*
 * Stand-in for the Google+ API of Play services (shut down, and Google cannot be reached): the
 * person and account name of a connected GoogleApiClient come from the account it connected with.
 */
package com.google.android.gms.plus;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static final class People {
        /** The connected account as a Person, or null when the client is not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            GoogleSignInAccount a = client.getAccount();
            return a == null ? null : new Person(a);
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccount() == null ? null : client.getAccount().getEmail();
        }

        /** Forgets the account the client connected with. */
        public void clearDefaultAccount(GoogleApiClient client) {
            client.disconnect();
        }
    }
}
