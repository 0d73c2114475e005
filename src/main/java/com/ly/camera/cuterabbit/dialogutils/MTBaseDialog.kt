/*
 * Base for centred dialogs in the MTDialog theme. onCreate sets the subclass's layout, sizes the
 * window and applies an enter animation style if one is given. Only then does it call init, so
 * init can look up views.
 */
package com.ly.camera.cuterabbit.dialogutils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.ly.camera.cuterabbit.R

/** A centred dialog: content layout, width as a share of the screen, optional window animation style. */
abstract class MTBaseDialog(context: Context) : Dialog(context, R.style.MTDialog) {
    abstract fun getContentViewId(): Int
    abstract fun init()
    open fun setEnterAnim(): Int? = null
    open fun setExitAnim(): Int? = null
    open fun setWidthScale(): Float = 0.8f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        // The width is a share of the screen width: on a 1080-pixel screen the default 0.8 gives
        // 864 pixels. The height wraps the content.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setEnterAnim()?.let { window?.setWindowAnimations(it) }
        init()
    }
}
