package com.ly.camera.cuterabbit.ui.zsscan

import android.content.Context
import java.io.File

object CSFileUtilSup {
    /** A file of that name in the app's scan folder, which is created when missing. */
    fun getSaveFile(context: Context, name: String): File {
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "scan")
        dir.mkdirs()
        return File(dir, name)
    }
}
