/*
 * Marks every image of a photo as a batch: each image path is compressed with Luban, decoded,
 * turned upright by its EXIF rotation and passed to the activity's addMarket together with the
 * content text. For content type 0 with one of three listed card types, the marked images are also
 * shown in two image slots and copied into copyPhotos. Completion is tracked through the shared
 * index counter, which both the success and error callbacks raise by one. When it reaches the
 * image count, the progress dialog is dismissed, and on success the adapter is reset to the marked
 * images. Because each image has its own request, callbacks can finish in any order.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.dao.Photo
import image.utils.ExifUtils
import kotlin.jvm.internal.Ref
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.ArrayList

/**
 * index is shared and only ever incremented, so it must start at 0 for the dialog-closing checks
 * to match the image count.
 */
class PhotoBatchSaver(
    private val photo: Photo,
    private val activity: MTPhotoPreviewActivity,
    private val content: String,
    private val index: Ref.IntRef
) : Function0<Unit> {

    /**
     * Implementing Function0 lets the saver be passed wherever a Kotlin () -> Unit is expected.
     */
    override fun invoke() {
        saveAll()
    }

    // Compresses every photo, then marks it and refreshes the preview
    private fun saveAll() {
        // Each listener captures its own i, so a callback knows which image it belongs to whatever
        // order requests finish in.
        for (i in 0..photo.images!!.size - 1) {
            val requestBuilder = Luban.with(this.activity)
            requestBuilder.load(photo.images!!.get(i))
            // Luban leaves files under 100 KB uncompressed.
            requestBuilder.ignoreBy(100)
            requestBuilder.setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    val option = BitmapFactory.Options()
                    // A photo stored with a 90-degree EXIF rotation is turned by 90 degrees here,
                    // so addMarket receives it upright.
                    val degree = ExifUtils.getRotation(file.absolutePath)
                    var bitmap = BitmapFactory.decodeFile(file.absolutePath, option)
                    if (degree != 0) {
                        bitmap = ExifUtils.rotate(bitmap, degree)
                    }
                    bitmap?.let {
                        // The code below reads marketPhotos.images at this same position i right
                        // after this call.
                        activity.addMarket(it, this@PhotoBatchSaver.content, i)
                        // Other content or card types skip the two-slot preview and the copy and
                        // only count toward progress.
                        if (this@PhotoBatchSaver.activity.contentType == 0 && (
                                this@PhotoBatchSaver.activity.cardType.equals(
                                    "身份证"
                                )
                                    || this@PhotoBatchSaver.activity.cardType.equals(
                                "户口本(双拼)"
                            )
                                    || this@PhotoBatchSaver.activity.cardType.equals(
                                "卡证(双拼)"
                            ))
                        ) {
                            // Position 0 fills iv_one and every other position fills iv_two, so
                            // with three or more images the later ones overwrite iv_two.
                            if (i == 0) {
                                Glide.with(this@PhotoBatchSaver.activity)
                                    .load(this@PhotoBatchSaver.activity.marketPhotos!!
                                        .images!!.get(i))
                                    .into(
                                        this@PhotoBatchSaver.activity.findViewById<ImageView>(R.id.iv_one)
                                    )
                            } else {
                                Glide.with(this@PhotoBatchSaver.activity)
                                    .load(this@PhotoBatchSaver.activity.marketPhotos!!
                                        .images!!.get(i))
                                    .into(
                                        this@PhotoBatchSaver.activity.findViewById<ImageView>(R.id.iv_two)
                                    )
                            }
                            // The paths are copied into a new list so copyPhotos does not share
                            // marketPhotos' list; the copy is rebuilt after each qualifying image.
                            val list = ArrayList<String>()
                            list.addAll(this@PhotoBatchSaver.activity.marketPhotos!!
                                .images!!)
                            this@PhotoBatchSaver.activity.copyPhotos =
                                Photo(
                                    this@PhotoBatchSaver.activity.marketPhotos!!.name,
                                    this@PhotoBatchSaver.activity.marketPhotos!!.text,
                                    list,
                                    mutableListOf(),
                                    this@PhotoBatchSaver.activity.marketPhotos!!.type,
                                    this@PhotoBatchSaver.activity.marketPhotos!!.time,
                                    if (this@PhotoBatchSaver.activity.cardType == null) "" else this@PhotoBatchSaver.activity.cardType!!
                                )
                            // This tests the last position, not the last image to finish, so it
                            // can fire while earlier images are still pending.
                            if (i == (photo.images!!.size - 1)) {
                                activity.runOnUiThread {
                                    activity.mAdapter
                                        .setNewInstance(this@PhotoBatchSaver.activity.copyPhotos!!.images)
                                }
                            }
                        }

                        // Counts finished photos for the progress display
                        index.element = index.element+1
                        this@PhotoBatchSaver.activity.runOnUiThread {
                            activity.updateProgress(index.element)
                            // The dialog closes once every photo is counted, whatever order they finish in.
                            if (index.element == photo.images!!.size) {
                                activity.dialog?.dismiss()
                                // After the final count, the adapter shows marketPhotos' images,
                                // replacing any copyPhotos list set earlier.
                                activity.mAdapter
                                    .setNewInstance(
                                        this@PhotoBatchSaver.activity.marketPhotos!!.images
                                    )
                            }
                        }
                    }
                }

                // A failed photo keeps its unmarked path but is counted, so the dialog still closes.
                override fun onError(e: Throwable) {
                    index.element = index.element + 1
                    // On this path only the dialog is closed; progress is not updated and the
                    // adapter is not reset.
                    if (index.element == photo.images!!.size) {
                        activity.dialog?.dismiss()
                    }
                }

                override fun onStart() {
                }
            })
            requestBuilder.launch()
        }
    }


}
