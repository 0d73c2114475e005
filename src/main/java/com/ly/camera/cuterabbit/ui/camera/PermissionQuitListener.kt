/*
 * Handles the permission tip dialog's confirm choice by opening settings through
 * PermissionUtil.GoToSetting.
 */
package com.ly.camera.cuterabbit.ui.camera

import com.ly.camera.cuterabbit.dialogutils.PermissionsTipDialogMT
import com.ly.camera.cuterabbit.util.PermissionUtil

class PermissionQuitListener(private val activity: HomeCameraActivityMT): PermissionsTipDialogMT.OnSelectQuitListener{
    override fun sure() {
        PermissionUtil.GoToSetting(activity)
    }

}
