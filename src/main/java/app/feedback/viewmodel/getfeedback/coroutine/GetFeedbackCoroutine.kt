/*
 * Submits one feedback through the view model's repository on the IO dispatcher, then posts a
 * successful result to the view model's live data and ignores any other result.
 */
package app.feedback.viewmodel.getfeedback.coroutine

import com.ly.camera.cuterabbit.bean.MTCommonResultData
import com.ly.camera.cuterabbit.bean.MTFeedback
import com.ly.camera.cuterabbit.model.FeedbackViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GetFeedbackCoroutine(private val model: FeedbackViewModel, private val mtFeedback: MTFeedback) {
    // Runs the request off the main thread and publishes the data only on success
    operator fun invoke(scope: CoroutineScope) = scope.launch {
        // withContext suspends until the submission finishes and then resumes on the scope's own
        // dispatcher.
        val data = withContext(Dispatchers.IO) {
            GetFeedbackResultCoroutine(model, mtFeedback)()
        }
        if (data is MTCommonResultData.Success) {
            // LiveData's value setter must run on the main thread, so the scope must dispatch on
            // main.
            model.feedbackLiveData.value = data.data
        }
    }
}
