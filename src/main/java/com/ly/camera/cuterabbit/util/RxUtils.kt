package com.ly.camera.cuterabbit.util

import android.os.SystemClock
import android.view.View

object RxUtils {
    private const val INTERVAL = 1000L

    /** Runs onEvent for a click, ignoring further clicks on the view within a second. */
    fun doubleClick(view: View, onEvent: OnEvent) {
        var last = -INTERVAL
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= INTERVAL) {
                last = now
                onEvent.onEventClick()
            }
        }
    }

    interface OnEvent {
        fun onEventClick()
    }
}
