/*
 * Passes mark-dialog choices to the activity, and a chosen mode is applied only through the
 * callback handed to loadGGVideo.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.widget.FrameLayout
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.bean.MTMarkMode
import com.ly.camera.cuterabbit.dialogutils.MTMarkDialog

class MarkModeSelectListener(private val activity: HomeCameraActivityMT): MTMarkDialog.OnSelectModeListener {
    override fun onselectMode(modeMT: MTMarkMode) {
        activity.loadGGVideo(ModeSelectedAction(activity, modeMT))
    }

    override fun onRemoveMode() {
        // Clearing the mode and emptying the mark container together keep the state and the
        // overlay in step.
        activity.curModeMT = null
        activity.findViewById<FrameLayout>(R.id.home_camera_mark).removeAllViews()
    }
}
