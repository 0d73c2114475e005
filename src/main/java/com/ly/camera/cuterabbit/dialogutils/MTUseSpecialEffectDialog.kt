package com.ly.camera.cuterabbit.dialogutils

import android.content.Context
import android.widget.TextView
import com.ly.camera.cuterabbit.R

/**
 * Offers an effect that is not unlocked today: 试用 tries it, 解锁 unlocks it after the reward
 * video. The video is an ad stand-in here: unlocking goes on at once.
 */
class MTUseSpecialEffectDialog(context: Context, val type: Int, val isCrad: Boolean, val isVideo: Boolean) : MTBaseDialog(context) {
    private var listener: OnSelectQuitListener? = null

    override fun getContentViewId(): Int = R.layout.use_special_effect_dialog_mt

    override fun init() {
        findViewById<TextView>(R.id.tv_try).setOnClickListener {
            dismiss()
            listener?.tryIt()
        }
        findViewById<TextView>(R.id.tv_unlock).setOnClickListener {
            dismiss()
            listener?.sure()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener) {
        this.listener = listener
    }

    interface OnSelectQuitListener {
        fun sure()
        fun tryIt()
    }
}
