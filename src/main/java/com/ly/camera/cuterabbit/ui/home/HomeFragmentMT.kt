/*
 * Home screen that wires its views to other screens and controls access to the camera effect
 * tiles. Each effect tile logs an analytics event, stores its type in pos and calls showPopup.
 * showPopup either goes straight to the camera-permission check or first shows
 * MTUseSpecialEffectDialog. checkAndRequestPermission asks the system for CAMERA only on the first
 * call; later calls check the grant state and, if it is missing, offer a dialog that opens
 * settings. When the permission is available, toComin saves today's unlock time for that type and
 * opens TakeCamMTBaseActivity with the type.
 */
package com.ly.camera.cuterabbit.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.dialogutils.MTUseSpecialEffectDialog
import com.ly.camera.cuterabbit.dialogutils.PermissionsTipDialogMT
import com.ly.camera.cuterabbit.ui.base.MTBaseFragment
import com.ly.camera.cuterabbit.ui.camera.HomeCameraActivityMT
import com.ly.camera.cuterabbit.ui.camera.SelectPictureMTBaseVMActivity
import com.ly.camera.cuterabbit.ui.camera.TakeCamMTBaseActivity
import com.ly.camera.cuterabbit.ui.mine.SettingMTBaseVMActivity
import com.ly.camera.cuterabbit.util.DateUtil
import com.ly.camera.cuterabbit.util.MmkvUtil
import com.ly.camera.cuterabbit.util.PermissionUtil
import com.ly.camera.cuterabbit.util.RxUtils
import com.ly.camera.cuterabbit.util.SharedPreUtils
import com.ly.camera.cuterabbit.util.StatusBarUtil
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import java.util.Date

class HomeFragmentMT : MTBaseFragment() {
    override fun setLayoutResId(): Int {
        return R.layout.fragment_home
    }

    private var permissionsDialog: PermissionsTipDialogMT? = null

    private var useSpecialEffectDialog: MTUseSpecialEffectDialog? = null

    /**
     * Cleared in onDestroy.
     */
    val handler = Handler()

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type: Int, isShowVideo: Boolean) {

        // The flag is set before the request is made, so every later call takes the isGran branch,
        // even after a denial. On those calls a missing grant leads to the settings dialog rather
        // than a second system prompt.
        if (!MmkvUtil.getBoolean("isHomeFragmentReqPer")) {
            MmkvUtil.set("isHomeFragmentReqPer", true)
            // requestEachCombined emits one Permission for everything in cameraPermissions. It
            // counts as granted only when all of them are granted, and here it holds only CAMERA.
            RxPermissions(this)
                .requestEachCombined(*cameraPermissions)
                .subscribe { permission: Permission ->
                    pos = type;
                    // Both denial branches show the same mode-2 dialog, so any denial ends at the
                    // settings prompt.
                    if (permission.granted) {
                        // All permissions are granted !
                        toComin(type, isShowVideo)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // At least one denied permission without ask never again
                        showPermissionDialog(2, type, isShowVideo)
                    } else {
                        showPermissionDialog(2, type, isShowVideo)
                    }
                }
        } else {
            // Checks the current grant state without prompting.
            if (PermissionUtil.isGran(cameraPermissions, requireActivity())) {
                toComin(type, isShowVideo)
            } else {
                showPermissionDialog(2, type, isShowVideo)
            }
        }
    }

    //请求权限对话框
    private fun showPermissionDialog(mode: Int, type: Int, isShowVideo: Boolean) {
        //打开权限对话框
        permissionsDialog = PermissionsTipDialogMT(requireActivity(), 1);
        // Mode 1 restarts the permission flow, and any other mode opens the app's system settings;
        // every call shown here passes 2.
        permissionsDialog?.setOnSelectButtonListener(object :
            PermissionsTipDialogMT.OnSelectQuitListener {
            override fun sure() {
                if (mode == 1) {
                    checkAndRequestPermission(type, isShowVideo)
                } else {
                    //去设置
                    PermissionUtil.GoToSetting(requireActivity())
                }
            }
        })
        permissionsDialog?.show();
    }

    /**
     * The most recently chosen tile type. It is written by the tile click handlers and by the
     * permission callback, and starts at 1.
     */
    private var pos: Int = 1;

    /**
     * The only permission requested and checked before the camera effects open.
     */
    val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )

    private fun toComin(type: Int, isShowVideo: Boolean) {
        // Saves the unlock time under a key for each type. For example, after opening type 4,
        // showPopup(4) skips the effect dialog for the rest of that day.
        MmkvUtil.set("home_func_unlock_$type",System.currentTimeMillis())
        val intent = Intent(requireActivity(), TakeCamMTBaseActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("isTake", true)
        startActivity(intent)

    }

    override fun initFData() {

    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initFView() {
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.home_camera_ll_bg))
        // Each entry below is registered through RxUtils.doubleClick. The tiles pass a fixed type
        // (1, 4, 5, 6 or 2) through pos into showPopup.
        RxUtils.doubleClick(requireView().findViewById(R.id.home_camera_image_mine), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "setting")
                startActivity(Intent(requireActivity(), SettingMTBaseVMActivity::class.java))
            }

        })

        RxUtils.doubleClick(requireView().findViewById(R.id.tv_camera), object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(requireActivity(), HomeCameraActivityMT::class.java))
            }

        })

        RxUtils.doubleClick(
            requireView().findViewById(R.id.home_camera_image_rxmh),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(requireActivity(), "rwmh")
                    pos = 1
                    showPopup(pos)
                }
            })

        RxUtils.doubleClick(
            requireView().findViewById(R.id.home_camera_image_hbtx),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(requireActivity(), "hbss")
                    pos = 4
                    showPopup(pos)
                }
            })

        RxUtils.doubleClick(
            requireView().findViewById(R.id.home_camera_image_txqw),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(requireActivity(), "txqw")
                    pos = 5
                    showPopup(pos)
                }
            })

        RxUtils.doubleClick(
            requireView().findViewById(R.id.home_camera_image_fgzh),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(requireActivity(), "txqw")
                    pos = 6
                    showPopup(pos)
                }
            })

        RxUtils.doubleClick(
            requireView().findViewById(R.id.home_camera_image_lstxhf),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(requireActivity(), "txlsxf")
                    pos = 2
                    showPopup(pos)

                }
            })

        // Opens picture selection with the fixed type 12, with no unlock dialog and no permission
        // check.
        RxUtils.doubleClick(requireView().findViewById(R.id.ll_9gg), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(requireActivity(), SelectPictureMTBaseVMActivity::class.java)
                intent.putExtra("type", 12)
                startActivity(intent)
            }
        })

        // Opens the same camera screen as tv_camera.
        RxUtils.doubleClick(requireView().findViewById(R.id.iv_camera), object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(requireActivity(), HomeCameraActivityMT::class.java))
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any callbacks or messages still queued on handler once the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
    }



    /**
     * If type 2 was unlocked earlier today, the permission check runs at once with isShowVideo
     * false. Otherwise the effect dialog decides: sure passes true and tryIt passes false.
     */
    fun showPopup(type:Int){

        val lastUnlockTime=MmkvUtil.getLong("home_func_unlock_$type")
        if(DateUtil.isToday(Date(lastUnlockTime))){
            checkAndRequestPermission(type, false)
        }else{
            // Read once when the dialog is built. tryIt increments this captured copy and writes
            // it back, so a count of 3 is stored as 4.
            var tryCount = SharedPreUtils.getInstance().getParam("tryCount", 0) as Int;
            useSpecialEffectDialog =
                MTUseSpecialEffectDialog(requireContext(), type, isCrad = true, isVideo = false)
            useSpecialEffectDialog?.setOnSelectButtonListener(object :
                MTUseSpecialEffectDialog.OnSelectQuitListener {
                override fun sure() {
                    checkAndRequestPermission(type, true)
                }

                override fun tryIt() {
                    tryCount = tryCount + 1
                    SharedPreUtils.getInstance().setParam("tryCount", tryCount);
                    checkAndRequestPermission(type, false)
                }

            })
            useSpecialEffectDialog?.show();
        }


    }
}
