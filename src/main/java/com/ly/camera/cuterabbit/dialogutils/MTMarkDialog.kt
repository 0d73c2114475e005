/*
 * Offers three choices. The two mark modes each build an MTMarkMode with type 0 or 1 and a fixed
 * label, and the third removes the mark. Each choice dismisses the dialog before calling the
 * listener, and the choice is dropped when no listener is set.
 */
package com.ly.camera.cuterabbit.dialogutils

import android.content.Context
import android.widget.TextView
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.bean.MTMarkMode

/** Picks the mark drawn over the camera preview, or removes it. */
class MTMarkDialog(context: Context) : MTBaseDialog(context) {
    private var listener: OnSelectModeListener? = null

    override fun getContentViewId(): Int = R.layout.mark_dialog_mt

    override fun init() {
        // init runs after setContentView in MTBaseDialog.onCreate, so these views are found.
        findViewById<TextView>(R.id.tv_mode_time).setOnClickListener { select(MTMarkMode(0, "时间")) }
        findViewById<TextView>(R.id.tv_mode_city).setOnClickListener { select(MTMarkMode(1, "时间地点")) }
        findViewById<TextView>(R.id.tv_mode_remove).setOnClickListener {
            dismiss()
            listener?.onRemoveMode()
        }
    }

    private fun select(mode: MTMarkMode) {
        dismiss()
        listener?.onselectMode(mode)
    }

    fun setOnSelectModeListener(listener: OnSelectModeListener) {
        this.listener = listener
    }

    interface OnSelectModeListener {
        fun onselectMode(modeMT: MTMarkMode)
        fun onRemoveMode()
    }
}
