/*
 * A tip dialog with a title, a message, a cancel button and a confirm button. Cancel only
 * dismisses the dialog; confirm first calls the optional listener and then dismisses it.
 */
package com.ly.camera.cuterabbit.ui.translate

import android.content.Context
import android.widget.TextView
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.dialogutils.MTBaseDialog

/** A title, a message, cancel and confirm. */
class MTCommonTipDialog(context: Context, private var title: String, private var message: String) : MTBaseDialog(context) {
    private var onClickListen: OnClickListen? = null

    override fun getContentViewId(): Int = R.layout.mt_common_tip_dialog

    override fun init() {
        setTitle(title)
        setType(message)
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // With no listener set, confirm only closes the dialog.
            onClickListen?.onClickConfrim()
            dismiss()
        }
    }

    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    override fun setTitle(title: CharSequence?) {
        // A null title is stored as the text "null"; the safe call skips the view when it cannot
        // be found.
        this.title = title.toString()
        findViewById<TextView>(R.id.tv_title)?.text = title
    }

    /** Sets the message. */
    fun setType(message: String) {
        this.message = message
        findViewById<TextView>(R.id.tv_content)?.text = message
    }

    interface OnClickListen {
        fun onClickConfrim()
    }
}
