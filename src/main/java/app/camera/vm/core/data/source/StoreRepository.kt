/*
 * Holds one DataSource and submits feedback through its feedback extension. The call suspends, and
 * its result or exception reaches the caller unchanged.
 */
package app.camera.vm.core.data.source

import app.feedback.viewmodel.getfeedback.coroutine.datasource.DataSource
import app.feedback.viewmodel.getfeedback.coroutine.datasource.feedback
import com.ly.camera.cuterabbit.bean.MTFeedback

/** The feedback repository. */
class StoreRepository(private val dataSource: DataSource) {
    suspend fun submitFeedback(mtFeedback: MTFeedback) = dataSource.feedback(mtFeedback)
}
