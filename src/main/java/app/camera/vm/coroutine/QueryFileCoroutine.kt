/*
 * Queries one file record by id from the repository's database and publishes it through a new
 * LiveData on the view model.
 */
package app.camera.vm.coroutine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import kotlinx.coroutines.launch

fun CameraViewModelMT.queryFile(id: Int) {
    this.viewModelScope.launch {
        // Replacing the LiveData means observers of the old object never get this result.
        this@queryFile.currentPhotoDao = MutableLiveData()
        this@queryFile.viewModelScope.launch {
            this@queryFile.currentPhotoDao.setValue(
                this@queryFile.cameraRepository.getDatabase().fileDao().queryFile(id)
            )
        }
    }
}
