package com.cyvalor.eunited.view.network

import android.os.Handler
import android.os.Looper
import com.cyvalor.eunited.R
import com.cyvalor.eunited.utils.App
import com.cyvalor.eunited.utils.AppPreference
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit of the app's web backend, whose address is the api_base_url setting. Requests carry
 * the stored session token ("authbearer") as a bearer token; callbacks run on the main thread.
 */
object ApiClient {

    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val token = AppPreference.getInstance(App.instance).getString("authbearer")
        val request = chain.request()
        chain.proceed(if (token.isNullOrEmpty()) request else request.newBuilder().header("Authorization", "Bearer $token").build())
    }.build()

    fun dashboardInfo(): Retrofit {
        val mainThread = Handler(Looper.getMainLooper())
        return Retrofit.Builder().baseUrl(App.instance.getString(R.string.api_base_url).trimEnd('/') + "/").client(client)
            .callbackExecutor { mainThread.post(it) }.addConverterFactory(GsonConverterFactory.create()).build()
    }
}
