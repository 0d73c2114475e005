/*
 * Shows a permission-denied tip whose title and settings-path hint are chosen by the integer code
 * given to the constructor, then wires two buttons that close it. The layout id, the 80% width and
 * the absent enter and exit animations reach MTBaseDialog through overrides, and init fills the
 * views. To get the sure callback, a caller registers an OnSelectQuitListener with
 * setOnSelectButtonListener before the user taps the button.
 */
package com.ly.camera.cuterabbit.dialogutils

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.ly.camera.cuterabbit.R

class PermissionsTipDialogMT(context: Context, var code: Int) : MTBaseDialog(context) {


    override fun getContentViewId(): Int {
        return R.layout.dialog_permissions_tip
    }

    @SuppressLint("SetTextI18n")
    override fun init() {

        // Codes 1, 2 and 3 select the camera, storage and location texts. Any other code leaves
        // whatever text the layout defines.
        when (code) {
            1 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).setText("无法使用相机")
                // The app name is placed between the fixed menu segments, so the hint points at
                // this app's own entry in system settings.
                findViewById<TextView>(R.id.permission_tip_wm_content).text = "在【设置】>【应用程序】>【" + tcontext?.resources?.getString(R.string.app_name) +
                "】>【权限】>【相机】中启用照相机"
            }
            2 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).setText("无法使用存储权限")
                findViewById<TextView>(R.id.permission_tip_wm_content).text = "在【设置】>【应用程序】>【" + tcontext?.resources?.getString(R.string.app_name) +
                "】>【权限】>【存储】中启用照片存储权限"
            }
            3 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).setText("无法使用位置权限")
                findViewById<TextView>(R.id.permission_tip_wm_content).text = "在【设置】>【应用程序】>【" + tcontext?.resources?.getString(R.string.app_name) +
                "】>【权限】>【位置】中启用位置权限"
            }
        }
        // The listener is notified before the dialog is dismissed. With no listener set, tapping
        // the button only dismisses.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            listener?.sure()
            dismiss()
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            dismiss()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

    /**
     * 设置宽度屏幕比例.0-1
     */
    override fun setWidthScale(): Float {
        // 0.8 makes the dialog span 80% of the screen width, inside the 0-1 range stated above.
        return 0.8f
    }

    var listener: OnSelectQuitListener? = null
    /**
     * This keeps the constructor context so that init can read the app name string.
     */
    var tcontext: Context? = context

    interface OnSelectQuitListener {
        fun sure()
    }

    /**
     * 进入动画
     */
    override fun setEnterAnim(): Nothing? {
        // The Nothing? return type allows only null, so no enter animation is supplied.
        return null
    }

    /**
     * 退出动画
     */
    override fun setExitAnim(): Nothing? {
        return null
    }

}
