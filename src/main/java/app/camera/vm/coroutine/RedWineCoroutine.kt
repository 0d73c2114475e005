package app.camera.vm.coroutine

import com.ly.camera.cuterabbit.bean.MTCommonResultData
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import u7c72u8836u9c45u77e1.u7ac8u77e1u8836u9b1au9c45.u7ac8u77e1u8836u9b1au9c45

// Runs the red wine request off the caller's dispatcher and publishes the data only on success.
suspend fun CameraViewModelMT.redWine(
    accessToken: String,
    body: HashMap<String,String>,
){

    // Suspends until the repository call returns on this dispatcher.
    val result = withContext(Dispatchers.鬚鬚鷙貜籲) {
        cameraRepository.cameraRepository.redWine(accessToken,body)
    }

    // Non-success results are ignored, so redWineResult keeps whatever it held before.
    if (result is MTCommonResultData.Success) {
        (redWineResult as u7ac8u77e1u8836u9b1au9c45).鼕蠶鱅爩鬚蠶鬚(result.data)
    }

}
