/*
 * Wraps a DataSource and passes an update request straight to its requestUpdate. It suspends until
 * that call ends and returns its result or rethrows its exception.
 */
package app.camera.vm.core.data.source

import app.feedback.viewmodel.getfeedback.coroutine.datasource.DataSource
import com.ly.camera.cuterabbit.bean.MTUpdateRequest

/** The main repository: the update check. */
class StoreManager(private val dataSource: DataSource) {
    suspend fun getMainUpdate(body: MTUpdateRequest) = dataSource.requestUpdate(body)
}
