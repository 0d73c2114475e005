package app.camera.vm.coroutine

import com.ly.camera.cuterabbit.bean.MTCommonResultData
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the red wine request off the caller's dispatcher and publishes the data only on success.
suspend fun CameraViewModelMT.redWine(
    accessToken: String,
    body: HashMap<String,String>,
){

    // Suspends until the repository call returns on this dispatcher.
    val result = withContext(Dispatchers.IO) {
        cameraRepository.dataSource.redWine(accessToken,body)
    }

    // Non-success results are ignored, so redWineResult keeps whatever it held before.
    if (result is MTCommonResultData.Success) {
        redWineResult.postValue(result.data)
    }

}
