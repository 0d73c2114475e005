package com.ly.camera.cuterabbit.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.app.MTMyApplication
import java.io.File

object FileUtils {
    fun readFileByBytes(path: String): ByteArray = File(path).readBytes()

    /** The app's folder on shared storage, or its private files when there is none. */
    fun getRootPath(): File = MTMyApplication.context.getExternalFilesDir(null) ?: MTMyApplication.context.filesDir

    /**
     * Saves a picture into the album as the save screen does: [write] fills the file [name] in the
     * app's album folder, which is then registered with MediaStore and announced by a media scan.
     */
    fun saveToAlbum(context: Context, name: String, mimeType: String, write: (File) -> Unit) {
        val dir = File(getRootPath(), context.getString(R.string.app_name))
        dir.mkdirs()
        val file = File(dir, name)
        write(file)
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        context.contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
        context.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)))
    }
}
