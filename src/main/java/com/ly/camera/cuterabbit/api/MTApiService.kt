/*
 * Retrofit interface for the app's three POST calls. Each is a suspend function, so Retrofit
 * returns the parsed body or throws when the call fails.
 */
package com.ly.camera.cuterabbit.api

import com.ly.camera.cuterabbit.bean.MTBaseResponse
import com.ly.camera.cuterabbit.bean.MTFeedback
import com.ly.camera.cuterabbit.bean.MTUpdateBean
import com.ly.camera.cuterabbit.bean.MTUpdateRequest
import com.ly.camera.cuterabbit.bean.RedWineResponse
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

interface MTApiService {
    @POST("api/feedback")
    suspend fun getFeedResult(@Body feedback: MTFeedback): MTBaseResponse<MTFeedback>

    /**
     * The request object is written as the JSON body by the Gson converter that MTRetrofitClient
     * installs.
     */
    @POST("api/update")
    suspend fun getUpdate(@Body body: MTUpdateRequest): MTBaseResponse<MTUpdateBean>

    /**
     * Sends the map as form fields and the token as the access_token query parameter. FieldMap
     * only works on a FormUrlEncoded method.
     */
    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/redwine")
    suspend fun redWine(@Query("access_token") accessToken: String, @FieldMap body: HashMap<String, String>): RedWineResponse
}
