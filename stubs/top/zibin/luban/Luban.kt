// Stand-in for Luban (image compression library): files up to ignoreBy KB are returned as they are; larger ones are downsampled (longer side <= 1280 px) and saved as JPEG quality 60 in cacheDir, on a background thread, with results posted to the main thread.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object Luban {
    @JvmStatic
    fun with(context: Context): Builder = Builder(context)

    class Builder(private val context: Context) {
        private val paths = mutableListOf<String>()
        private var ignoreKb = 100
        private var listener: OnCompressListener? = null

        fun load(path: String): Builder = apply { paths.add(path) }

        fun ignoreBy(sizeKb: Int): Builder = apply { ignoreKb = sizeKb }

        fun setCompressListener(l: OnCompressListener): Builder = apply { listener = l }

        fun launch() {
            val l = listener
            val todo = paths.toList()
            val limit = ignoreKb.toLong() * 1024
            val main = Handler(Looper.getMainLooper())
            l?.onStart()
            Thread {
                todo.forEachIndexed { n, path ->
                    try {
                        val out = compress(File(path), n, limit)
                        main.post { l?.onSuccess(out) }
                    } catch (e: Throwable) {
                        main.post { l?.onError(e) }
                    }
                }
            }.start()
        }

        private fun compress(file: File, n: Int, limit: Long): File {
            if (!file.isFile) throw IOException("File not found: $file")
            if (file.length() <= limit) return file
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, bounds)
            var sample = 1
            // This halves the image until the longer side is at most 1280 px, for example 5000 px
            // gives a sample of 4. Luban chooses its sample size from the aspect ratio and the
            // longer side, so output sizes differ.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
            val opts = BitmapFactory.Options().apply { inSampleSize = sample }
            val bitmap = BitmapFactory.decodeFile(file.path, opts)
                ?: throw IOException("Cannot decode image: $file")
            val out = File(context.cacheDir, "luban_${System.currentTimeMillis()}_$n.jpg")
            try {
                FileOutputStream(out).use {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it)) {
                        throw IOException("Cannot encode JPEG: $out")
                    }
                }
            } finally {
                bitmap.recycle()
            }
            return out
        }
    }
}
