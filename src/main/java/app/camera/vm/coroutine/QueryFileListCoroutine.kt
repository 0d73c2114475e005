/*
 * Asynchronously loads the file DAO's getAll result into photoDaoList, and viewModelScope cancels
 * the load when the ViewModel is cleared.
 */
package app.camera.vm.coroutine

import androidx.lifecycle.viewModelScope
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import kotlinx.coroutines.launch

fun CameraViewModelMT.queryFileList() {

    viewModelScope.launch {
        photoDaoList.value = cameraRepository.getDatabase().fileDao().getAll()
    }

}
