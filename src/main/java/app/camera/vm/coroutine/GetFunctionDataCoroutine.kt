/*
 * Builds feature labels and publishes them through fileNamesLiveData.
 */
package app.camera.vm.coroutine

import com.ly.camera.cuterabbit.vm.CameraViewModelMT

suspend fun CameraViewModelMT.getFuncationData(isagin: Int, contentType: Int): Unit {

    val  list=ArrayList<String>()
    // A nonzero isagin keeps the one label picked by contentType, and any other contentType
    // publishes an empty list.
    if (isagin != 0) {
        when (contentType) {
            0 -> list.add("拍照识字")
            1 -> list.add("添加水印")
            else -> {}
        }
    } else {
        list.add("拍照识字")
        list.add("添加水印")
    }
    fileNamesLiveData.setValue(list)


}
