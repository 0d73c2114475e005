/*
 * Fetches main-update data on the IO dispatcher, then posts a successful result's data to
 * _mainUpdate or shows a short toast otherwise.
 */
package app.feedback.viewmodel.getfeedback.coroutine

import com.ly.camera.cuterabbit.bean.MTCommonResultData
import com.ly.camera.cuterabbit.bean.MTUpdateRequest
import com.ly.camera.cuterabbit.model.MainViewModel
import com.ly.camera.cuterabbit.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.mainUpdateCoroutine(body: MTUpdateRequest) {
    // The result returns to the caller's context before the let block runs.
    withContext(Dispatchers.IO) {
        dataSource.getMainUpdate(body)
    }.let {
        if (it is MTCommonResultData.Success) {
            _mainUpdate.postValue(it.data)
        } else {
            // Every result that is not Success, whatever its kind, ends in this same toast.
            ToastUtils.showShort("您已是最新版本")
        }
    }
}
