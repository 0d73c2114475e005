/*
 * Reads how far a photo file's EXIF orientation says to rotate it and produces a rotated copy of a
 * bitmap. Flipped and transposed orientations give 0.
 */
package image.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface

object ExifUtils {
    /** The clockwise rotation the file's EXIF orientation asks for, 0 when it has none. */
    fun getRotation(path: String): Int = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        // An unreadable file gives no rotation instead of an error.
        0
    }

    fun rotate(bitmap: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix().apply { postRotate(degree.toFloat()) }
        // createBitmap shifts the rotated result to fit, so 90 degrees turns a 120×200 picture
        // into 200×120; filtering smooths odd angles.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
