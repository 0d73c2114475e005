/*
 * Reacts to Luban compression: an error shows a failure toast and closes the progress dialog,
 * while success starts OCR setup with RedWineTokenListener as the token callback.
 */
package com.ly.camera.cuterabbit.ui.camera

import com.ly.camera.cuterabbit.ui.zsscan.CSOcrUtilSup
import com.ly.camera.cuterabbit.util.ToastUtils
import java.io.File
import top.zibin.luban.OnCompressListener

class RedWineCompressListener(val activity: MTPhotoPreviewActivity) : OnCompressListener {

    override fun onError(e: Throwable) {
        ToastUtils.showShort("网络千奇百怪，识别多种失败")
        activity.dialog?.dismiss()
    }

    override fun onStart() {

    }

    override fun onSuccess(file: File) {
        // The compressed file is not passed on; OCR setup gets only the activity and a null second
        // argument.
        CSOcrUtilSup.initOcr(activity, null, RedWineTokenListener(activity))
    }

}
