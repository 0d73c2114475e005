package com.ly.camera.cuterabbit.api

import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.app.MTMyApplication
import com.ly.camera.cuterabbit.util.MmkvUtil
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** A client for the app's API; type names the caller's kind of request. */
class MTRetrofitClient(val type: Int) {
    val service: MTApiService = Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(MTApiService::class.java)

    companion object {
        val httpClient: OkHttpClient = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()

        /** The server setting: the "api_base_url" preference, else the api_base_url string. */
        fun baseUrl(): String =
            MmkvUtil.getString("api_base_url") ?: MTMyApplication.context.getString(R.string.api_base_url)
    }
}
