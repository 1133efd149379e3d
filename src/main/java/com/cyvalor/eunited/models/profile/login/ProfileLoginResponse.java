/*
 * Gson fills this from the login reply. State and message sit at the top level and the profile
 * fields in a nested data object, all kept as strings and returned unchanged.
 */
package com.cyvalor.eunited.models.profile.login;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of login.php: state "success" or "fail", a message, and the user's profile.
 */
public class ProfileLoginResponse {

    @SerializedName("state")
    private String state;

    @SerializedName("message")
    private String message;

    /**
     * Null when the reply carries no data object, since Gson leaves absent fields unset, so a
     * caller reading the profile has to check it first.
     */
    @SerializedName("data")
    private Data data;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * The customer id arrives as a string under custid.
         */
        @SerializedName("custid")
        private String custId;

        @SerializedName("email")
        private String email;

        @SerializedName("fname")
        private String firstName;

        @SerializedName("lname")
        private String lastName;

        @SerializedName("picture")
        private String picture;

        public String getCustId() {
            return custId;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPicture() {
            return picture;
        }
    }
}
