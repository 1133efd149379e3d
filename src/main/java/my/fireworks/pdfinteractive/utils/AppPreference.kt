package my.fireworks.pdfinteractive.utils

import android.content.Context

/**
 * The interactive module's view of the app's preferences: the same file, so the session token
 * the app stores is the one sent here.
 */
class AppPreference private constructor(context: Context) {

    private val preferences = context.getSharedPreferences(com.cyvalor.eunited.utils.AppPreference.PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    companion object {
        fun getInstance(context: Context): AppPreference = AppPreference(context)
    }
}
