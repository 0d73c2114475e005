/*
 * Callback that saves the captured image to savedUri, choosing the view to save by photographType:
 * 0 uses the activity's model preview image, and 1 to 6 each use a frame layout inside cameraView.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.widget.LinearLayout
import com.ly.camera.cuterabbit.R

class SaveImageAction(private val activity: HomeCameraActivityMT): (() -> Unit) {

    override fun invoke() {
        // A photographType outside 0 to 6 matches no branch, so nothing is saved.
        when (activity.photographType) {
            0 -> {
                activity.saveImage(activity.savedUri, activity.findViewById(R.id.home_camera_model_previewimg))
            }
            1 -> {
                // If cameraView is null, the safe call gives null and the cast to LinearLayout
                // throws, so types 1 to 6 need cameraView set first.
                activity.saveImage(activity.savedUri, activity.cameraView?.findViewById(R.id.loveFrameImgLL) as LinearLayout)
            }
            2 -> {
                activity.saveImage(activity.savedUri, activity.cameraView?.findViewById(R.id.latticeFrameImgLL) as LinearLayout)
            }
            3 -> {
                activity.saveImage(activity.savedUri, activity.cameraView?.findViewById(R.id.extraHeartImgLL) as LinearLayout)
            }
            4 -> {
                activity.saveImage(activity.savedUri, activity.cameraView?.findViewById(R.id.chaUpotoLL) as LinearLayout)
            }
            5 -> {
                activity.saveImage(activity.savedUri, activity.cameraView?.findViewById(R.id.milkyFrameImgLL) as LinearLayout)
            }
            6 -> {
                activity.saveImage(activity.savedUri, activity.cameraView?.findViewById(R.id.cartoonFrameImgLL) as LinearLayout)
            }
        }
    }
}
