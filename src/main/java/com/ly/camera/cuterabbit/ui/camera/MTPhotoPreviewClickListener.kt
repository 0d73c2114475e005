/*
 * Handles the confirm button of the tip dialog on the photo preview screen by saving the current
 * pager position and opening the camera screen for a result with request code 600.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.ui.translate.MTCommonTipDialog

class MTPhotoPreviewClickListener(val activity: MTPhotoPreviewActivity) : MTCommonTipDialog.OnClickListen {
    override fun onClickConfrim() {
        if (activity.photos != null) {
            // The pager position is stored only when photos is non-null; otherwise aginIndex keeps
            // whatever value it already had.
            activity.aginIndex = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
        }
        val intent = Intent(activity, MTCameraNewActivity::class.java)
        intent.putExtra("contentType", activity.contentType)
            .putExtra("isagin", 1)
            .putExtra("isSelectorqNumber", 1)
            .putExtra("cardType", activity.cardType)
        activity.startActivityForResult(intent, 600)
    }
}
