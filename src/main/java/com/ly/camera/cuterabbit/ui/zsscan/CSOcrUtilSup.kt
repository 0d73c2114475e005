package com.ly.camera.cuterabbit.ui.zsscan

import android.app.Activity
import com.ly.camera.cuterabbit.util.AuthService

object CSOcrUtilSup {
    /**
     * Gets the OCR token (the one AuthService keeps, else a new one) off the main thread, then
     * tells the listeners on the main thread whether there is one, and which.
     */
    fun initOcr(activity: Activity, listener: InitListener?, tokenListener: TokenListener? = null) {
        Thread {
            val token = AuthService.token ?: AuthService.getAuth()
            activity.runOnUiThread {
                listener?.onResult(token != null)
                tokenListener?.onResult(token)
            }
        }.start()
    }

    interface InitListener {
        fun onResult(b: Boolean?)
    }

    interface TokenListener {
        fun onResult(token: String?)
    }
}
