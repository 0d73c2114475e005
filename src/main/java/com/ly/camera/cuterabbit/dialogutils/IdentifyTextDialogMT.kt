/*
 * Dialog fragment that pages through recognised text lines. The current page is kept in index, and
 * the content and page counter are redrawn on each move. Next and previous do nothing at either
 * end. Cancel and save dismiss the dialog before they notify.
 */
package com.ly.camera.cuterabbit.dialogutils

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.bean.WordsResultBean
import com.ly.camera.cuterabbit.ui.translate.CommonDialogMT

/**
 * Shows the recognised text a page at a time. The listener hears 0 cancel, 1 save, 4 next page
 * and 7 previous page.
 */
class IdentifyTextDialogMT(val mContext: Context, private val texts: MutableList<WordsResultBean>) : CommonDialogMT() {
    private var listener: OnSelectActionListener? = null
    private var index = 0

    override fun getLayoutId(): Int = R.layout.identify_text_dialog_mt

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        // Resets to the first page each time the view is created, so a recreated dialog starts
        // over.
        index = 0
        showPage()
        view.findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
            listener?.sure(0)
        }
        view.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            dismiss()
            listener?.sure(1)
        }
        view.findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // For an empty list, texts.size - 1 is -1, so next never moves. With 3 lines, index
            // stops at 2.
            if (index < texts.size - 1) {
                index++
                showPage()
                listener?.sure(4)
            }
        }
        view.findViewById<TextView>(R.id.tv_previous).setOnClickListener {
            if (index > 0) {
                index--
                showPage()
                listener?.sure(7)
            }
        }
    }

    private fun showPage() {
        // getOrNull keeps an empty list from throwing. The dialog then shows empty content and the
        // counter 1/0.
        requireView().findViewById<TextView>(R.id.tv_content).text = texts.getOrNull(index)?.words ?: ""
        requireView().findViewById<TextView>(R.id.tv_page).text = "${index + 1}/${texts.size}"
    }

    fun setOnSelectButtonListener(listener: OnSelectActionListener?) {
        this.listener = listener
    }

    interface OnSelectActionListener {
        fun sure(type: Int)
    }
}
