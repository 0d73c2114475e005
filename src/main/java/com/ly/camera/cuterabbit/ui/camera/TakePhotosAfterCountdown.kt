/*
 * Takes photographTimes pictures one second apart; each pass shows the preview, then captures with
 * its zero-based index.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.view.View
import androidx.camera.view.PreviewView
import com.ly.camera.cuterabbit.R
import kotlinx.coroutines.delay

suspend fun HomeCameraActivityMT.takePhotosAfterCountdown() {
    // A photographTimes of zero or less takes no pictures.
    for (number in 0 until photographTimes) {
        delay(1 * 1000L)
        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
        takePictureAndSaveImage(number)
    }
}
