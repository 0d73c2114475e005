/*
 * View model that submits feedback through the injected StoreRepository. sendFeedback builds a
 * GetFeedbackCoroutine and invokes it with viewModelScope, the scope that is cancelled when this
 * view model is cleared.
 */
package com.ly.camera.cuterabbit.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.camera.vm.core.data.source.StoreRepository
import app.feedback.viewmodel.getfeedback.coroutine.GetFeedbackCoroutine
import com.ly.camera.cuterabbit.bean.MTFeedback
import com.ly.camera.cuterabbit.model.base.BaseViewModel

class FeedbackViewModel(val feedbackRepository: StoreRepository) : BaseViewModel() {
    val feedbackLiveData = MutableLiveData<Any?>()

    fun sendFeedback(feedback: MTFeedback) = GetFeedbackCoroutine(this, feedback)(viewModelScope)
}
