/*
 * Called with the exported file path, it shows a success toast and opens the file through
 * CSShareFileScan.openPdfByApp.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.widget.Toast
import com.ly.camera.cuterabbit.dialogutils.TextDCDialogCS
import com.ly.camera.cuterabbit.ui.zsscan.CSShareFileScan
import java.io.File

class TextExportListener(val activity: MTPhotoPreviewActivity) : TextDCDialogCS.OnSelectButtonListener {

    override fun sure(path: String) {
        // An empty path does nothing, with no toast and no file opened.
        if (path.length != 0) {
            Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
            //打开文件
            val file = File(path)
            CSShareFileScan.openPdfByApp(activity, file)
        }
    }
}
