/*
 * Wraps the "user" preferences. The constructors write there, and load then copies the values into
 * fields, so the getters reflect the state at construction or at the last Logout. The deviceID is
 * created once and survives logouts, because Logout never removes that key.
 */
package com.cyvalor.eunited.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.cyvalor.eunited.models.profile.login.ProfileLoginResponse;

import java.util.UUID;

/**
 * The user of the app, kept in the "user" preferences; "GUEST" as name and id while nobody is
 * logged in.
 */
public class LoginUser {

    public static final String GUEST = "GUEST";
    private static final String PREFERENCES_NAME = "user";

    private final SharedPreferences preferences;
    private String userID;
    private String userName;
    private String userEmail;
    private String password;
    private String firstName;
    private String lastName;
    private String userImageURL;
    private String deviceID;

    public LoginUser(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The device id is taken in this order: the stored value, then ANDROID_ID, then a random
        // UUID. Whichever is chosen is saved, so later instances reuse it.
        deviceID = preferences.getString("deviceID", null);
        if (deviceID == null) {
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceID == null) {
                deviceID = UUID.randomUUID().toString();
            }
            preferences.edit().putString("deviceID", deviceID).apply();
        }
        load();
    }

    public LoginUser(Context context, ProfileLoginResponse response, String password) {
        // Runs the basic constructor first so deviceID exists, then stores the login data. Both
        // userName and userEmail take the email from the response.
        this(context);
        ProfileLoginResponse.Data data = response.getData();
        preferences.edit()
                .putString("userID", data.getCustId())
                .putString("userName", data.getEmail())
                .putString("userEmail", data.getEmail())
                .putString("password", password)
                .putString("firstName", data.getFirstName())
                .putString("lastName", data.getLastName())
                .putString("userFullName", data.getFirstName() + " " + data.getLastName())
                .putString("pictureURL", data.getPicture() == null ? "" : data.getPicture())
                .apply();
        // apply updates the in-memory preferences at once, so load reads the new values even
        // before the disk write has finished.
        load();
    }

    private void load() {
        // Missing keys fall back to GUEST for id and name and to "" for the rest, which is how a
        // logged-out user reads.
        userID = preferences.getString("userID", GUEST);
        userName = preferences.getString("userName", GUEST);
        userEmail = preferences.getString("userEmail", "");
        password = preferences.getString("password", "");
        firstName = preferences.getString("firstName", "");
        lastName = preferences.getString("lastName", "");
        userImageURL = preferences.getString("pictureURL", "");
    }

    /**
     * Removes every login key except deviceID, then reloads so this instance reads as a guest.
     * Other LoginUser instances keep their old fields until they are created again.
     */
    public void Logout() {
        preferences.edit()
                .remove("userID").remove("userName").remove("userEmail").remove("password")
                .remove("firstName").remove("lastName").remove("userFullName").remove("pictureURL")
                .apply();
        load();
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserImageURL() {
        return userImageURL;
    }
}
