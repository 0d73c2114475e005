/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.ly.camera.cuterabbit.util

import android.widget.Toast
import com.ly.camera.cuterabbit.app.MTMyApplication

object ToastUtils {
    fun showShort(message: String) = Toast.makeText(MTMyApplication.context, message, Toast.LENGTH_SHORT).show()
}
