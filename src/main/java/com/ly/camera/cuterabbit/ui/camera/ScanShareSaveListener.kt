/*
 * Acts on the choice made in the scan share dialog by its type code. Codes 0 and 1 request storage
 * permission with modes 1 and 2, code 2 opens the scanned images in another app, code 3 renames
 * using the given content, and any other code does nothing.
 */
package com.ly.camera.cuterabbit.ui.camera

import com.ly.camera.cuterabbit.dialogutils.ShareDialogCS
import com.ly.camera.cuterabbit.ui.zsscan.CSShareFileScan
import java.io.File

class ScanShareSaveListener(private val activity: MTScanComplateActivity) : ShareDialogCS.OnSelectSaveListener {
    override fun save(type: Int, content: String) {
        if (type == 0) {
            activity.checkAndRequestStoragePermission(1)
        } else if (type == 1) {
            activity.checkAndRequestStoragePermission(2)
        } else if (type == 2) {
            val paths = activity.photos!!.images!!
            // One image uses the single-file overload, while two or more are wrapped into a list
            // of File objects.
            if (paths.size == 1) {
                CSShareFileScan.openFileByApp(activity, File(paths[0]))
            } else {
                val files: MutableList<File> = ArrayList()
                for (i in paths.indices) {
                    files.add(File(paths[i]))
                }
                CSShareFileScan.openFileByApp(activity, files)
            }
        } else if (type == 3) {
            //rename
            activity.updateNameDao(content)
        }
    }
}
