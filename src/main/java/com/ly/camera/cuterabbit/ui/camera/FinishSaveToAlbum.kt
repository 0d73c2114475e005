/*
 * Clears cached images, shows a short toast, then after a 500 ms suspend resets the
 * continuous-mode view.
 */
package com.ly.camera.cuterabbit.ui.camera

import com.ly.camera.cuterabbit.util.ToastUtils
import kotlinx.coroutines.delay

suspend fun HomeCameraActivityMT.finishSaveToAlbum(){
    cleanImageCache()
    ToastUtils.showShort("已保存到相册")
    delay(500)
    initContinuousModelView()
}
