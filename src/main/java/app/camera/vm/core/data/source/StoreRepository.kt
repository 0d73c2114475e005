package app.camera.vm.core.data.source

import app.feedback.viewmodel.getfeedback.coroutine.datasource.DataSource as LocalStore
import app.feedback.viewmodel.getfeedback.coroutine.datasource.feedback
import com.ly.camera.cuterabbit.bean.MTFeedback

/** The feedback repository. */
class StoreRepository(private val localStore: LocalStore) {
    suspend fun submitFeedback(beanWm: MTFeedback) = localStore.feedback(beanWm)
}
