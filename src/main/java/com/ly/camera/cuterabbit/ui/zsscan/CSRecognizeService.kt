package com.ly.camera.cuterabbit.ui.zsscan

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.ly.camera.cuterabbit.api.MTRetrofitClient
import com.ly.camera.cuterabbit.util.AuthService
import com.ly.camera.cuterabbit.util.FileUtils
import okhttp3.FormBody
import okhttp3.Request

object CSRecognizeService {
    /**
     * General text recognition of the picture at path, asked on a thread of its own; the answer's JSON,
     * or "" on failure, reaches listener on the main thread.
     */
    fun recGeneralBasic(context: Context, path: String, listener: (String) -> Unit) {
        Thread {
            val result = try {
                val image = Base64.encodeToString(FileUtils.readFileByBytes(path), Base64.NO_WRAP)
                val request = Request.Builder()
                    .url(
                        MTRetrofitClient.baseUrl() + "rest/2.0/ocr/v1/general_basic?access_token=" +
                            AuthService.token
                    )
                    .post(FormBody.Builder().add("image", image).build())
                    .build()
                MTRetrofitClient.httpClient.newCall(request).execute().use { it.body()!!.string() }
            } catch (e: Exception) {
                ""
            }
            Handler(Looper.getMainLooper()).post { listener(result) }
        }.start()
    }
}
