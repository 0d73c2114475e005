/*
 * Receives the OCR token and sends the activity's first photo, Base64-encoded, through the view
 * model as a TokenBodyRequest. A missing token or any exception closes the progress dialog, so the
 * dialog is not left open on these failure paths.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.util.Base64
import com.camera.vm.request.ocr.TokenBodyRequest
import com.ly.camera.cuterabbit.ui.zsscan.CSOcrUtilSup
import com.ly.camera.cuterabbit.util.FileUtils
import com.ly.camera.cuterabbit.util.ToastUtils
import java.util.HashMap

// 获取到token
class RedWineTokenListener(private val activity: MTPhotoPreviewActivity) : CSOcrUtilSup.TokenListener {

    override fun onResult(token: String?) {
        try {
            // Only the first image path is read; a null photos or image list throws here and lands
            // in the catch below.
            val bytes = FileUtils.readFileByBytes(activity.photos!!.images!![0])
            // NO_WRAP keeps the Base64 text on one line with no line breaks.
            val photoBase64 = String(Base64.encode(bytes, Base64.NO_WRAP), Charsets.UTF_8)
            val ocrParams: MutableMap<String, String> = HashMap()
            ocrParams["image"] = photoBase64
            // With a null or empty token, no request is sent and the progress closes.
            if (token != null && token.isNotEmpty()) {
                activity.mViewModel.launchUI(block = TokenBodyRequest(activity.mViewModel, token, ocrParams))
            } else {
                ToastUtils.showShort("网络千奇百怪，识别多种失败")
                activity.dialog?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.dialog?.dismiss()
        }
    }
}
