package common.ext

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import image.utils.ExifUtils
import java.io.File

fun String.getExifRotation(): Int = ExifUtils.getRotation(this)

fun Bitmap.applyExifRotation(angle: Int): Bitmap = ExifUtils.rotate(this, angle)

fun rotateBitmap(degree: Int, bitmap: Bitmap?): Bitmap? = bitmap?.let { ExifUtils.rotate(it, degree) }

/** Writes the bitmap as PNG; false when it could not be written. */
fun Bitmap.saveBitmap(file: File): Boolean = try {
    file.parentFile?.mkdirs()
    file.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
} catch (e: Exception) {
    false
}

/** Saves the picture at src as a PNG at dst. */
fun saveImage(src: String, dst: String): Boolean = BitmapFactory.decodeFile(src)?.saveBitmap(File(dst)) ?: false
