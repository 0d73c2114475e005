/*
 * Converts dp to pixels using the system density and rounds half up: 10 dp at density 2.75 gives
 * 28.
 */
package com.ly.camera.cuterabbit.util

import android.content.res.Resources

object SizeUtils {
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
