/*
 * Fetches the OCR access token with a client-credentials form post and keeps it in token, which
 * the OCR requests add to their URLs. getAuth is a blocking network call, so it has to run off the
 * main thread.
 */
package com.ly.camera.cuterabbit.util

import android.util.Log
import com.google.gson.JsonParser
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.api.MTRetrofitClient
import com.ly.camera.cuterabbit.app.MTMyApplication
import okhttp3.FormBody
import okhttp3.Request

/** Fetches the OCR access token with the app's client credentials and keeps it for the OCR calls. */
object AuthService {
    /**
     * Volatile, so a token written on a worker thread can be seen by readers on other threads.
     */
    @Volatile
    var token: String? = null

    fun getAuth(): String? {
        val context = MTMyApplication.context
        val body = FormBody.Builder()
            .add("grant_type", "client_credentials")
            .add("client_id", context.getString(R.string.ocr_api_key))
            .add("client_secret", context.getString(R.string.ocr_secret_key))
            .build()
        val request = Request.Builder().url(MTRetrofitClient.baseUrl() + "oauth/2.0/token").post(body).build()
        try {
            MTRetrofitClient.httpClient.newCall(request).execute().use { response ->
                val json = JsonParser.parseString(response.body()!!.string()).asJsonObject
                // A reply with no access_token field sets the token to null.
                token = json.get("access_token")?.asString
            }
        } catch (e: Exception) {
            Log.e("AuthService", "token request failed", e)
        }
        // After a failed request, whatever token was already held is returned unchanged.
        return token
    }
}
