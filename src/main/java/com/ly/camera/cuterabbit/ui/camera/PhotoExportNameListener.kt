/*
 * Handles the confirmed text from an edit dialog for MTPhotoPreviewActivity, reading and writing
 * that activity's photo fields, adapter and progress dialog directly. Empty text resets
 * marketPhotos and refreshes the preview list, with two-image slots for three card types. Other
 * text copies the current photos into marketPhotos, opens the progress dialog and hands the copy,
 * the text and a shared progress counter to PhotoBatchSaver on a new thread.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.dao.Photo
import com.ly.camera.cuterabbit.dialogutils.EditContentDialogMT
import com.ly.camera.cuterabbit.dialogutils.ProgressDialogCS
import kotlin.jvm.internal.Ref.IntRef

class PhotoExportNameListener(private val activity: MTPhotoPreviewActivity) : EditContentDialogMT.OnClickListen {

    override fun onClickConfrim(content: String) {
        // Empty text drops any pending marketPhotos and only refreshes the on-screen preview.
        if (content.length == 0) {
            activity.marketPhotos = null
            if (activity.contentType == 0) {
                // Only card types containing one of these three labels get the iv_one/iv_two
                // preview; contentType values other than 0 skip the check.
                if (activity.cardType?.contains("身份证", false) == true || activity.cardType?.contains("户口本(双拼)", false) == true || activity.cardType?.contains("卡证(双拼)", false) == true) {
                    val paths: MutableList<String> = ArrayList()
                    paths?.addAll(activity.photos?.images!!)
                    // paths is a new list, so copyPhotos is built from a separate list rather than
                    // from photos.images itself; a null cardType becomes an empty string.
                    activity.copyPhotos = Photo(activity.photos!!.name, activity.photos!!.text, paths, mutableListOf(), activity.photos!!.type,
                            activity.photos!!.time, if (activity.cardType == null) "" else activity.cardType!!)
                    // Index 0 goes to iv_one and every later index to iv_two, so with three images
                    // the third load targets iv_two after the second.
                    for (i in 0 until  activity.copyPhotos?.images!!.size) {
                        if (i == 0) {
                            Glide.with(activity).load(activity.copyPhotos?.images?.get(i)).into(activity.findViewById<View>(R.id.iv_one) as ImageView)
                        } else {
                            Glide.with(activity).load(activity.copyPhotos?.images?.get(i)).into(activity.findViewById<View>(R.id.iv_two) as ImageView)
                        }
                    }
                    activity.mAdapter.setNewInstance(activity.copyPhotos!!.images)
                } else {
                    activity.mAdapter.setNewInstance(activity.photos!!.images)
                }
            } else {
                activity.mAdapter.setNewInstance(activity.photos!!.images)
            }
        } else {
            // Non-empty text builds marketPhotos the same way as copyPhotos above, from a fresh
            // list of the current image paths.
            val paths: MutableList<String> = ArrayList()
            paths?.addAll(activity.photos?.images!!)
            activity.marketPhotos = Photo(activity.photos!!.name, activity.photos!!.text, paths, mutableListOf(), activity.photos!!.type,
                    activity.photos!!.time, if (activity.cardType == null) "" else activity.cardType!!)
            activity.marketPhotos?.let {
                // The same IntRef goes to both the dialog and PhotoBatchSaver, so both read one
                // progress counter, which starts at its default 0.
                val progress = IntRef()
                // The progress dialog is created once and reused on later confirms.
                if (activity.dialog == null) {
                    activity.dialog = ProgressDialogCS(activity)
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                activity.updateProgress(progress.element)
                val mTask = PhotoBatchSaver(it, activity, content, progress)
                // The save runs on a plain background thread, so this method returns at once while
                // progress is still at 0.
                Thread(mTask).start()
            }
        }
    }

}
