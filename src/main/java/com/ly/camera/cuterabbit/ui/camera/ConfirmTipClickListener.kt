/*
 * Confirm handler for a tip dialog on the photo preview: it records which pager page is showing,
 * then starts the camera screen for a result with request code 600, forwarding content type, card
 * type and two flags set to 1.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.ui.translate.MTCommonTipDialog

class ConfirmTipClickListener(private val activity: MTPhotoPreviewActivity) : MTCommonTipDialog.OnClickListen {
    override fun onClickConfrim() {
        if (null != activity.photos) {
            val vp = activity.findViewById<ViewPager2>(R.id.imgs_viewpager)
            // Skipped when photos is null, so any earlier index stays in place.
            activity.aginIndex = vp.currentItem
        }
        activity.startActivityForResult(
            Intent(activity, MTCameraNewActivity::class.java)
                .putExtra("contentType", activity.contentType)
                .putExtra("isagin", 1).putExtra("isSelectorqNumber", 1).putExtra("cardType", activity.cardType),
            600
        )
    }
}
