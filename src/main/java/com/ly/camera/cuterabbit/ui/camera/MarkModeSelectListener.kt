package com.ly.camera.cuterabbit.ui.camera

import android.widget.FrameLayout
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.bean.MTMarkMode
import com.ly.camera.cuterabbit.dialogutils.MTMarkDialog

class MarkModeSelectListener(private val mt: HomeCameraActivityMT): MTMarkDialog.OnSelectModeListener {
    override fun onselectMode(modeMT: MTMarkMode) {
        // The mode is only applied when the passed action is invoked.
        mt.loadGGVideo(ModeSelectedAction(mt, modeMT))
    }

    override fun onRemoveMode() {
        // Clears both the stored mode and the mark views on screen.
        mt.curModeMT = null
        mt.findViewById<FrameLayout>(R.id.home_camera_mark).removeAllViews()
    }
}
