/*
 * Rewrites every outgoing OkHttp request before it continues down the chain. It reads a stored
 * bearer token through AppPreference, using the activity, and adds an Authorization header only
 * when that token is non-empty. Both branches also set vccode, vcdate and Cache-Control: no-cache,
 * and keep the original method and body.
 */
package my.fireworks.pdfinteractive.network.calls

import android.app.Activity
import my.fireworks.pdfinteractive.utils.AppPreference
import my.fireworks.pdfinteractive.utils.Utilities
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor(private val activity: Activity) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        var request: Request = chain.request()

        // A token that cannot be read is treated as absent
        val token: String = try {
            AppPreference.getInstance(activity).getString("authbearer").toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }

        request = if (token.isNotEmpty() && token.length > 0)
            // header() replaces any earlier value under the same name, so headers set by the
            // caller are overwritten rather than duplicated.
            request.newBuilder().header(
                "Authorization",
                "Bearer $token"
            )
                .header("vccode", Utilities.getVCKey()).header(
                    "vcdate", Utilities.unixTimeStamp().toString()
                )
                .header("Cache-Control", "no-cache")
                .method(
                    request.method,
                    request.body
                )
                .build()
        else
            request.newBuilder().header(
                "Cache-Control",
                "no-cache"
            ).header("vccode", Utilities.getVCKey()).header(
                "vcdate", Utilities.unixTimeStamp().toString()
            )
                .method(
                    request.method,
                    request.body
                )
                .build()

        // Only the request is changed; the response comes back from the chain untouched.
        return chain.proceed(request)
    }

}
