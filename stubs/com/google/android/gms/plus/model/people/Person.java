/*
 * Stand-in for the Google+ Person of Play services: the profile of a signed-in Google account,
 * which holds names but no photo, gender or age range.
 */
package com.google.android.gms.plus.model.people;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Reads the names from the signed-in account. Unlike the Google+ Person, it never has a photo or
 * an age range, and its gender is always OTHER.
 */
public final class Person {

    private final GoogleSignInAccount account;

    public Person(GoogleSignInAccount account) {
        this.account = account;
    }

    public String getId() {
        return account.getId();
    }

    public String getDisplayName() {
        return account.getGivenName() + " " + account.getFamilyName();
    }

    public boolean hasImage() {
        return false;
    }

    public Image getImage() {
        return null;
    }

    public int getGender() {
        return Gender.OTHER;
    }

    public boolean hasAgeRange() {
        return false;
    }

    public AgeRange getAgeRange() {
        return null;
    }

    public Name getName() {
        return new Name();
    }

    public interface Image {
        boolean hasUrl();

        String getUrl();
    }

    public interface AgeRange {
        boolean hasMax();

        int getMax();

        boolean hasMin();

        int getMin();
    }

    public final class Name {
        public String getGivenName() {
            return account.getGivenName();
        }

        public String getFamilyName() {
            return account.getFamilyName();
        }
    }

    public static final class Gender {
        public static final int MALE = 0;
        public static final int OTHER = 2;
    }
}
