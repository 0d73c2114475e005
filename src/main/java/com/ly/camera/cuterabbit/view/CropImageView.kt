package com.ly.camera.cuterabbit.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** Shows a picture fitted to the view and cuts out the part under a rectangle of the view. */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private var bitmap: Bitmap? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    /** Loads the picture at path; null clears the view. */
    fun setFilePath(path: String?) {
        bitmap = path?.let { BitmapFactory.decodeFile(it) }
        setImageBitmap(bitmap)
    }

    /** The picture's pixels under rect (view coordinates), limited to the picture. */
    fun crop(rect: RectF): Bitmap {
        val source = bitmap!!
        val inverse = Matrix()
        imageMatrix.invert(inverse)
        val mapped = RectF(rect)
        inverse.mapRect(mapped)
        if (!mapped.intersect(0f, 0f, source.width.toFloat(), source.height.toFloat())) {
            mapped.set(0f, 0f, source.width.toFloat(), source.height.toFloat())
        }
        return Bitmap.createBitmap(
            source, mapped.left.toInt(), mapped.top.toInt(),
            mapped.width().toInt().coerceAtLeast(1), mapped.height().toInt().coerceAtLeast(1)
        )
    }
}
