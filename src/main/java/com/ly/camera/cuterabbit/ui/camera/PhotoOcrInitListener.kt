/*
 * Runs text recognition over every preview image once the recognizer reports whether it started.
 * On success each image path goes to the general recognizer, and each JSON reply becomes one
 * WordsResultBean appended to the activity's identifyText. A blank string is appended when parsing
 * throws or no words return. A shared IntRef counts finished replies on the UI thread and drives
 * the progress display. The last reply closes the dialog, then shows either the text dialog or a
 * toast.
 */
package com.ly.camera.cuterabbit.ui.camera

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.camera.cuterabbit.bean.SupScanBean
import com.ly.camera.cuterabbit.bean.WordsResultBean
import com.ly.camera.cuterabbit.ui.zsscan.CSOcrUtilSup
import com.ly.camera.cuterabbit.ui.zsscan.CSRecognizeService
import com.ly.camera.cuterabbit.util.ToastUtils
import kotlin.jvm.internal.Ref

class PhotoOcrInitListener(private val activity: MTPhotoPreviewActivity, private val index: Ref.IntRef) : CSOcrUtilSup.InitListener {
    override fun onResult(b: Boolean?) {
        // Cleared first so text from an earlier run cannot make this run look successful.
        activity.identifyText.clear()
        if (b!!) {
            for (i in activity.photos!!.images!!.indices) {
                val path = activity.photos!!.images!![i]
                CSRecognizeService.recGeneralBasic(activity, path) { s ->
                    try {
                        val type = object : TypeToken<SupScanBean>() {}.type
                        val supScanBean = Gson().fromJson<SupScanBean>(s, type)
                        if (supScanBean.words_result.isNullOrEmpty()) {
                            activity.identifyText!!.add(WordsResultBean(""))
                        } else {
                            // Line texts are joined with no separator, so lines "ab" and "cd" give
                            // "abcd".
                            val sb = StringBuffer()
                            for (entry in supScanBean.words_result!!) {
                                sb.append(entry.words)
                            }
                            activity.identifyText!!.add(WordsResultBean("" + sb.toString()))
                        }
                    } catch (e: Exception) {
                        activity.identifyText!!.add(WordsResultBean(""))
                    }
                    activity.runOnUiThread {
                        // The counter sits outside the loop so every callback shares it: with 3
                        // images it reads 1, 2, 3, and the third reply ends the run.
                        activity.updateProgress(++index.element)
                        if (index.element == activity.photos!!.images!!.size) {
                            activity.dialog?.dismiss()
                            // Blank entries only keep the page count, so a dialog needs one page with text.
                            if (activity.identifyText!!.any { it.words.isNotEmpty() }) {
                                activity.showIdentifyTextDialog(2)
                            } else {
                                ToastUtils.showShort("无识别结果")
                            }
                        }
                    }
                }
            }
        } else {
            // Without a token no page is sent, so the progress closes here.
            activity.dialog?.dismiss()
            ToastUtils.showShort("网络千奇百怪，识别多种失败")
        }
    }
}
