/*
 * Wraps the "app_preference" SharedPreferences file with string and boolean accessors, and
 * getInstance builds a new wrapper on each call over that same file.
 */
package com.cyvalor.eunited.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own settings (session token, base URLs), kept in one preferences file.
 */
class AppPreference private constructor(context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        const val PREFERENCES_NAME = "app_preference"

        /**
         * The application context is used when there is one, so the wrapper does not hold an
         * activity, and otherwise the given context is used.
         */
        fun getInstance(context: Context): AppPreference = AppPreference(context.applicationContext ?: context)
    }
}
