package com.ly.camera.cuterabbit.util

import com.ly.camera.cuterabbit.app.MTMyApplication
import java.io.File

object FileUtils {
    fun readFileByBytes(path: String): ByteArray = File(path).readBytes()

    /** The app's folder on shared storage, or its private files when there is none. */
    fun getRootPath(): File = MTMyApplication.context.getExternalFilesDir(null) ?: MTMyApplication.context.filesDir
}
