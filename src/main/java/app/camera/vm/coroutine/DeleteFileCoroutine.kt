/*
 * Deletes a file record from the database inside the view model's scope, then reports the caller's
 * key event on a new LiveData.
 */
package app.camera.vm.coroutine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.docs.db.model.filedao.FileDaoBean
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import kotlinx.coroutines.launch

/**
 * 删除文件
 */
fun CameraViewModelMT.deleteFile(photoDaoBean: FileDaoBean, keyEvent: String) {
    // Observers must re-attach after this call, since any attached to the previous instance won't
    // see this event.
    keyEventLiveData = MutableLiveData()
    viewModelScope.launch {
        cameraRepository.getDatabase().photoDao().delete(photoDaoBean)
        // Runs only after the delete returns.
        keyEventLiveData.value = keyEvent
    }
}
