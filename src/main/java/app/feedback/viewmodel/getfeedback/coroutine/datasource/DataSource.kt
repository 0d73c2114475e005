/*
 * Wraps three suspend network calls, each made through a new MTRetrofitClient(2) service, and
 * returns MTCommonResultData. The feedback and update calls check the response code: 200 gives
 * Success with the payload, and any other code gives Error holding an IOException with the server
 * message appended. redWine wraps the raw response in Success without checking any code.
 */
package app.feedback.viewmodel.getfeedback.coroutine.datasource

import com.ly.camera.cuterabbit.api.MTRetrofitClient
import com.ly.camera.cuterabbit.bean.MTCommonResultData
import com.ly.camera.cuterabbit.bean.MTFeedback
import com.ly.camera.cuterabbit.bean.MTUpdateRequest
import com.ly.camera.cuterabbit.bean.RedWineResponse
import java.io.IOException
import java.util.HashMap

class DataSource {
    suspend fun requestFeedback(mtFeedback: MTFeedback): MTCommonResultData<*> {
        val client = MTRetrofitClient(2).service
        val responseResult =
            client.getFeedResult(mtFeedback)
        // Only code 200 counts as success. For example, code 500 with message "x" gives "Failed to
        // get feedbackx", with no space added.
        if (responseResult.code == 200) {
            return MTCommonResultData.Success(responseResult.data)
        } else {
            return MTCommonResultData.Error(IOException("Failed to get feedback${responseResult.message}"))
        }

    }
    suspend fun requestUpdate(bean: MTUpdateRequest): MTCommonResultData<*> {
        val client = MTRetrofitClient(2).service
        val responseResult =
            client.getUpdate(bean)
        if (responseResult.code == 200) {
            return MTCommonResultData.Success(responseResult.data)
        } else {
            return MTCommonResultData.Error(IOException("Failed to ad${responseResult.message}"))
        }

    }
    suspend fun redWine(
        url: String,
        hashMap: HashMap<String, String>
    ): MTCommonResultData<RedWineResponse>{
        
        val client = MTRetrofitClient(2).service
        // This call has no try/catch, so any exception it throws reaches the caller instead of
        // becoming an Error.
        val response = client.redWine( url, hashMap)
        return MTCommonResultData.Success(response)
    }

}
