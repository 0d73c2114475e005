package app.camera.vm.core.data.source

import app.feedback.viewmodel.getfeedback.coroutine.datasource.DataSource as LocalStore
import com.ly.camera.cuterabbit.bean.MTUpdateRequest

/** The main repository: the update check. */
class StoreManager(private val localStore: LocalStore) {
    suspend fun getMainUpdate(body: MTUpdateRequest) = localStore.updateStatu(body)
}
