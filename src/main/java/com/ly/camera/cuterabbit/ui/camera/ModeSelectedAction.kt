/*
 * Deferred callback that sets the activity's current mark mode and then calls refreshMark, in that
 * order.
 */
package com.ly.camera.cuterabbit.ui.camera

import com.ly.camera.cuterabbit.bean.MTMarkMode

class ModeSelectedAction(
    private val activity: HomeCameraActivityMT,
    private val modeMT: MTMarkMode,
    ): (() -> Unit){

    override fun invoke() {
        activity.curModeMT = modeMT
        activity.refreshMark()
    }
}
