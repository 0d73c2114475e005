/*
 * A dialog with a single confirm view that notifies an optional listener and closes itself. It
 * reports a 0.8 width scale to MTBaseDialog and no enter or exit animation.
 */
package com.ly.camera.cuterabbit.dialogutils

import android.content.Context
import android.widget.TextView

import com.ly.camera.cuterabbit.R

/**
 * 我知道了  dialog
 */
class IKnowTipDialogMT(context: Context): MTBaseDialog(context) {
    private val contentViewId: Int = R.layout.i_know_tip_dialog_mt
    override fun getContentViewId(): Int {
        return contentViewId
    }
    var onClickListen: OnClickListen? = null
    interface OnClickListen{
        fun onClickConfrim()
    }
    override fun init() {
        // The listener runs before dismiss, and with no listener set the tap only closes the
        // dialog.
        findViewById<TextView>(R.id.i_know_confirm).setOnClickListener { onClickListen?.onClickConfrim()
            dismiss()
        }
    }

    fun setConfirmListen(onClickListen: OnClickListen){
        this.onClickListen = onClickListen
    }
    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}
