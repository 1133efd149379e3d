/*
 * A singleton of app-wide helpers. It saves an auth token from response headers into preferences,
 * and when a header asks for it, it logs the current user out and shows a dialog. It also formats
 * dates, reports device traits, logs file and memory sizes, shows progress, subscription,
 * newsstand and category dialogs that log a Firebase event for each button, and builds a
 * time-based MD5 key. The progress dialog and the analytics instance live in mutable fields shared
 * across calls, so dismissProgressDialog acts on the dialog from the latest showProgressDialog
 * call, and the popup callbacks use whichever analytics instance was assigned last.
 */
package com.cyvalor.eunited.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log

import com.cyvalor.eunited.models.Result
import com.cyvalor.eunited.ui.activity.BaseActivity
import com.cyvalor.eunited.ui.activity.SinchewWebActivity
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.File
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList

import okhttp3.Headers

object AppUtils {
    /**
     * Replaced on every showProgressDialog call, so an earlier dialog that is still showing can no
     * longer be reached by dismissProgressDialog.
     */
    var mProgressDialog: Dialog? = null
    var dialogUtilities: DialogUtilities? = null
    /**
     * Both popup methods assign this before showing their dialog, and their button callbacks rely
     * on that assignment when they dereference it with !!.
     */
    var mFirebaseAnalytics: FirebaseAnalytics? = null
    var debug: Boolean? = false

    var STORE_TYPE: String = "huawei_pilot"
    var STORE_VERSION: String = "1.0.0"

    /**
     * Stores the "token" header under the "authbearer" preference key only when the header is
     * present and non-empty, so a response without a token keeps the stored one.
     */
    fun setAuthHeader(headers: Headers) {
        if (headers.get("token") != null && headers.get("token").toString().isNotEmpty()) {
            AppPreference.getInstance(App.instance).putString("authbearer", headers.get("token").toString())
        }
    }

    /**
     * Lowercases Build.MODEL and checks it against a fixed list of substrings, so a model such as
     * "SM-T860 Pro" also returns true; any model that matches none of them returns false.
     */
    fun isProblematicDevice(): Boolean {
        val model = Build.MODEL.toLowerCase()

        return when {
            model.contains("huawei vns-l31", ignoreCase = true) -> true
            model.contains("huawei ale-l21", ignoreCase = true) -> true
            model.contains("duk-l09", ignoreCase = true) -> true
            model.contains("sm-t860", ignoreCase = true) -> true
            model.contains("sm-t865", ignoreCase = true) -> true
            model.contains("md514zp/a", ignoreCase = true) -> true
            else -> false
        }
    }

    fun printFileSizeInfo(pdfFile: File,scFile : File) {
        Log.d("PDFUtility", "PDFUtility Full PDF ${pdfFile.absolutePath}")
        Log.d("PDFUtility", "PDFUtility Full SC ${scFile.absolutePath}")

        // Integer division truncates, so a 1.9 MB file is logged as 1 MB and any file under 1 MB
        // is logged as 0.
        val mbPdfFile = pdfFile.length() / 1024 /1024
        val mbScFile = scFile.length() / 1024 /1024
        Log.d("PDFUtility", "PDFUtility Full PDF Size $mbPdfFile MB")
        Log.d("PDFUtility", "PDFUtility Full SC Size $mbScFile MB")
    }

    fun printMemoryUsage(context: Context) {
        val memoryInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)

        // 1048576 is 1024 × 1024, so this converts bytes to whole megabytes and drops the
        // remainder.
        val availableRam = memoryInfo.availMem / 1048576L
        Log.d("PDFUtility", "PDFUtility Available Ram $availableRam MB")
    }

    /**
     * Rewrites year-month-day text as day-month-year. If the input cannot be parsed, it is
     * returned unchanged. parse reads only a leading date, so any trailing text after it is
     * dropped.
     */
    fun convertDateForDisplay(dateToConvert: String): String {
        val origFormat = SimpleDateFormat("yyyy-MM-dd")
        val desiredFormat = SimpleDateFormat("dd-MM-yyyy")

        var desiredDateString = ""
        try {
            val date = origFormat.parse(dateToConvert)
            desiredDateString = desiredFormat.format(date)
        } catch (pe: ParseException) {
            desiredDateString = dateToConvert
        }

        return desiredDateString
    }

    /**
     * Token handling matches the one-argument overload; this overload also checks whether the
     * session has expired.
     */
    fun setAuthHeader(headers: Headers, activity: Activity) {
        var isSessionExpired = false

        if (headers.get("token") != null && headers.get("token").toString().isNotEmpty()) {
            AppPreference.getInstance(App.instance).putString("authbearer", headers.get("token").toString())
        }

        try {
            // A missing header is turned into an exception so the catch path treats it like any
            // other failure, as not expired. Only the value "1" triggers logout.
            val shouldLogout = headers.get("shouldLogout") ?: throw NullPointerException()
            if (shouldLogout.equals("1", true)) {
                isSessionExpired = true
            }
        } catch (e: Exception) {
            isSessionExpired = false
        }

        // The user name is read before Logout is called, so the message still names the user. The
        // dialog's button callback does nothing, so the user stays on the current activity.
        if (isSessionExpired) {
            val expiredMessage = BaseActivity.currentUser.userName + ", Session has expired, Please Re login "
            BaseActivity.currentUser.Logout()
            DialogUtilities.showSingleButtonDialog(activity, "Session Expired", expiredMessage, object : DialogUtilities.SingleButtonCallback {
                override fun onYesClicked() {

                }

            })
        }
    }

    fun getDeviceType(context: Context): String {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Any device whose phone type is PHONE_TYPE_NONE is reported as "Tablet", including a
        // handset without a phone radio.
        return if (manager.phoneType == TelephonyManager.PHONE_TYPE_NONE) "Tablet" else "Mobile"
    }

    fun showProgressDialog(context: Context) {
        dialogUtilities = DialogUtilities()
        mProgressDialog = dialogUtilities?.showLoading(context)
    }

    fun dismissProgressDialog() {
        mProgressDialog?.dismiss()
    }

    /**
     * Subscribe logs the click and then opens the newsstand popup; Cancel only logs the click.
     */
    fun subscribeDialogAndRedirect(activity: Context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        DialogUtilities.showSubPopup(activity, object : DialogUtilities.TwoButtonCallback{
            override fun onYesClicked() {
                val bundle = Bundle()
                bundle.putString("item_list","Star Newsstand Subscription Alert")
                bundle.putString("item_name","Subscribe")
                mFirebaseAnalytics!!.logEvent("popup_click",bundle)
                newStandDialogAndRedirect(activity)
            }

            override fun onNoClicked() {
                val bundle = Bundle()
                bundle.putString("item_list","Star Newsstand Subscription Alert")
                bundle.putString("item_name","Cancel")
                mFirebaseAnalytics!!.logEvent("popup_click",bundle)
            }

        } )

    }

    fun newStandDialogAndRedirect(activity: Context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        DialogUtilities.showNewsstandPopup(activity, object : DialogUtilities.TwoButtonCallback{
            override fun onYesClicked() {
                val bundle = Bundle()
                bundle.putString("item_list","Star Newsstand Redirection")
                bundle.putString("item_name","Agree")
                mFirebaseAnalytics!!.logEvent("popup_click",bundle)
                // The target URL reaches SinchewWebActivity through the "webview" shared
                // preferences, not through the intent. apply updates the in-memory value at once,
                // before the new activity starts.
                val sharedPref = activity.getSharedPreferences("webview", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                editor.putString("url", "https://newsstand.example/upaper")
                editor.apply()
                activity.startActivity(Intent(activity, SinchewWebActivity::class.java))
            }

            override fun onNoClicked() {
                val bundle = Bundle()
                bundle.putString("item_list","Star Newsstand Redirection")
                bundle.putString("item_name","Cancel")
                mFirebaseAnalytics!!.logEvent("popup_click",bundle)
            }

        })
    }

    /**
     * Wraps the caller's callback and forwards the selected id and name unchanged.
     */
    fun selectCategory(activity: Context, list: ArrayList<Result>, selectedCallback: DialogUtilities.CategorySelectedCallback) {
        DialogUtilities.showSelectCategory(activity, list, object : DialogUtilities.CategorySelectedCallback {
            override fun onCategorySelected(id: String?, name: String?) {
                selectedCallback.onCategorySelected(id, name)
            }

        })
    }

    fun unixTimeStamp(): Long {
        // Whole seconds since the epoch; the remainder in milliseconds is dropped.
        return System.currentTimeMillis() / 1000L
    }

    // MD5 of the shared salt followed by the current Unix time
    fun getVCKey(): String {
        // The timestamp changes once per second, so two calls within the same second return the
        // same key.
        val vcString = "VC_KEY_SALT_PLACEHOLDER" + unixTimeStamp().toString()
        return getHash(vcString)
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes. If the digest fails,
     * dig stays null and !! throws NullPointerException.
     */
    fun getHash(str: String): String {
        val hash = "MD5"
        var dig: ByteArray? = null
        try {
            val md = MessageDigest.getInstance(hash)
            md.reset()
            val buffer = str.toByteArray(charset("UTF-8"))
            dig = md.digest(buffer)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return dig?.let { convertToHex(it) }!!
    }

    // Writes each byte as two lowercase hex digits, high nibble first
    private fun convertToHex(data: ByteArray): String {
        val buffer = StringBuffer()
        var halfbyte: Int
        for (i in data.indices) {
            // Bytes are signed, so toInt sign-extends; the 0x0F mask after ushr 4 keeps just the
            // high nibble. For example, byte -1 becomes 0xFFFFFFFF, shifts to 0x0FFFFFFF, and
            // masks to 15, which is written as 'f'.
            halfbyte = (data[i].toInt() ushr 4 and 0x0F)
            var twohalf = 0
            // The loop runs exactly twice, with twohalf at 0 and then 1. The first pass writes the
            // high nibble and loads the low nibble for the second pass, so byte 0x3C becomes "3c".
            do {
                if (halfbyte in 0..9) {
                    buffer.append(('0'.toInt() + halfbyte).toChar())
                } else {
                    buffer.append(('a'.toInt() + (halfbyte - 10)).toChar())
                }
                halfbyte = data[i].toInt() and 0x0F
            } while (twohalf++ < 1)
        }
        return buffer.toString()
    }

}
