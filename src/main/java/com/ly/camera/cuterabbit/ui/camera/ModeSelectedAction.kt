package com.ly.camera.cuterabbit.ui.camera

import com.ly.camera.cuterabbit.bean.MTMarkMode

class ModeSelectedAction(
    private val mt: HomeCameraActivityMT,
    private val modeMT: MTMarkMode,
    ): (() -> Unit){

    /**
     * Stores the chosen mode, then redraws the mark with it.
     */
    override fun invoke() {
        mt.curModeMT = modeMT
        mt.refreshMark()
    }
}
