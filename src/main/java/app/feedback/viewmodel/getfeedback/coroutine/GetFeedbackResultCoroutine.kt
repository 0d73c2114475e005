package app.feedback.viewmodel.getfeedback.coroutine

import com.ly.camera.cuterabbit.bean.MTFeedback
import com.ly.camera.cuterabbit.model.FeedbackViewModel

class GetFeedbackResultCoroutine(
    private val model: FeedbackViewModel, private val mtFeedback: MTFeedback
) {
    /**
     * Submits mtFeedback; the caller checks the returned result for Success.
     */
    suspend operator fun invoke() = model.feedbackRepository.submitFeedback(mtFeedback)
}
