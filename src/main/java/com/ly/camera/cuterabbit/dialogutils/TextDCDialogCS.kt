/*
 * Dialog that shows a text and, on confirm, writes it to a file named after the given time before
 * passing the path on. Cancel only dismisses the dialog.
 */
package com.ly.camera.cuterabbit.dialogutils

import android.content.Context
import android.widget.TextView
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.ui.zsscan.CSFileUtilSup

/** Exports a text to "<time>.txt"; the listener gets the file's path, or "" when there was no text. */
class TextDCDialogCS(context: Context, private val time: Long, private val text: String?) : MTBaseDialog(context) {
    private var listener: OnSelectButtonListener? = null

    override fun getContentViewId(): Int = R.layout.text_dc_dialog_cs

    override fun init() {
        findViewById<TextView>(R.id.tv_content).text = text
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            var path = ""
            // A null or empty text writes no file, so the listener gets the empty path. With time
            // 42 and some text, the file is 42.txt.
            if (!text.isNullOrEmpty()) {
                val file = CSFileUtilSup.getSaveFile(context, "$time.txt")
                // writeText uses UTF-8 and replaces any file with that name. If the write fails,
                // it throws here before dismiss is called.
                file.writeText(text)
                path = file.absolutePath
            }
            dismiss()
            listener?.sure(path)
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure(path: String)
    }
}
