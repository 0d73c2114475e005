/*
 * Camera screen. It asks for the camera permission, then lets the user cycle the burst count,
 * frame style and time mark before taking photos with the shutter. A shutter tap, handled through
 * RxUtils.doubleClick, launches a coroutine that runs takePhotosAfterCountdown and then
 * finishSaveToAlbum. Each shot grabs the preview bitmap, caches it as JPEG and shows it either
 * alone or inside the frame chosen by photographType. It then gets an album file, whose uri goes
 * into savedUri for SaveImageAction. refreshMark rebuilds the mark layer from curModeMT.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.lifecycle.lifecycleScope
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.bean.MTCityBean
import com.ly.camera.cuterabbit.bean.MTMarkMode
import com.ly.camera.cuterabbit.dialogutils.MTMarkDialog
import com.ly.camera.cuterabbit.dialogutils.PermissionsTipDialogMT
import com.ly.camera.cuterabbit.ui.base.MTBaseActivity
import com.ly.camera.cuterabbit.util.FileUtils
import com.ly.camera.cuterabbit.util.RxUtils
import com.ly.camera.cuterabbit.util.WTLocationUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 首页相机：连拍、相框、水印
 */
class HomeCameraActivityMT : MTBaseActivity() {
    //连拍张数 1-3
    var photographTimes = 1
    //0 原图，1-6 相框
    var photographType = 0
    /**
     * Set to the album file's uri right before SaveImageAction is invoked, which lets that action
     * find where to write.
     */
    var savedUri: Uri? = null
    /**
     * The inflated frame layouts, held in home_camera_frames. It is null before initV and hidden
     * except after a framed shot.
     */
    var cameraView: View? = null
    /**
     * The chosen mark mode. Null means no mark, and refreshMark then only clears the layer.
     */
    var curModeMT: MTMarkMode? = null

    /**
     * Kept so that the permission tip can be shown with its quit listener attached.
     */
    private var permissionsDialog: PermissionsTipDialogMT? = null

    /**
     * Labels indexed by photographType: 0 is the plain photo and 1 to 6 are the frames. The
     * array's size of 7 sets the cycle length.
     */
    private val typeNames = arrayOf("原图", "爱心相框", "格子相框", "心形相框", "拼图相框", "牛奶相框", "卡通相框")

    // The frame layouts of cameraView and their images, in photographType order 1 to 6.
    private val frameLLIds = intArrayOf(
        R.id.loveFrameImgLL, R.id.latticeFrameImgLL, R.id.extraHeartImgLL,
        R.id.chaUpotoLL, R.id.milkyFrameImgLL, R.id.cartoonFrameImgLL
    )
    /**
     * Index i here must match index i of frameLLIds, because takePictureAndSaveImage walks both
     * arrays with one index.
     */
    private val frameImgIds = intArrayOf(
        R.id.loveFrameImg, R.id.latticeFrameImg, R.id.extraHeartImg,
        R.id.chaUpotoImg, R.id.milkyFrameImg, R.id.cartoonFrameImg
    )

    override fun setLayoutId(): Int {
        return R.layout.activity_home_camera
    }

    @SuppressLint("CheckResult")
    override fun initV(savedInstanceState: Bundle?) {
        // requestEachCombined emits one combined result. If the camera is refused, a tip dialog
        // opens with PermissionQuitListener.
        RxPermissions(this)
            .requestEachCombined(Manifest.permission.CAMERA)
            .subscribe { permission: Permission ->
                if (!permission.granted) {
                    permissionsDialog = PermissionsTipDialogMT(this, 1)
                    permissionsDialog?.setOnSelectButtonListener(PermissionQuitListener(this))
                    permissionsDialog?.show()
                }
            }

        val frames = findViewById<FrameLayout>(R.id.home_camera_frames)
        // Inflated with the parent so it gets layout params, but not attached, then added
        // explicitly. It starts GONE so the live preview stays visible.
        cameraView = layoutInflater.inflate(R.layout.layout_camera_frames, frames, false)
        cameraView?.visibility = View.GONE
        frames.addView(cameraView)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        RxUtils.doubleClick(findViewById(R.id.home_camera_shutter), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // lifecycleScope cancels this work when the activity is destroyed.
                // finishSaveToAlbum starts only after takePhotosAfterCountdown returns.
                lifecycleScope.launch {
                    takePhotosAfterCountdown()
                    finishSaveToAlbum()
                }
            }
        })

        val timesView = findViewById<TextView>(R.id.home_camera_times)
        timesView.setOnClickListener {
            // Cycles 1, 2, 3 and then back to 1.
            photographTimes = if (photographTimes >= 3) 1 else photographTimes + 1
            timesView.text = "连拍${photographTimes}张"
        }

        val typeView = findViewById<TextView>(R.id.home_camera_type)
        typeView.setOnClickListener {
            // Wraps with modulo: from 6, the next tap gives (6 + 1) % 7 = 0, the plain photo.
            photographType = (photographType + 1) % typeNames.size
            typeView.text = typeNames[photographType]
        }

        RxUtils.doubleClick(findViewById(R.id.home_camera_mark_btn), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // A new dialog opens on each tap, and its listener receives this activity to apply
                // the chosen mode.
                MTMarkDialog(this@HomeCameraActivityMT).apply {
                    setOnSelectModeListener(MarkModeSelectListener(this@HomeCameraActivityMT))
                }.show()
            }
        })
    }

    override fun initD() {
    }

    /**
     * Takes the current camera frame, caches it, shows it in the view for photographType and saves
     * that view to a new picture in the album.
     */
    fun takePictureAndSaveImage(number: Int) {
        // getBitmap is null until the preview has a frame. In that case the shot is skipped, and
        // nothing is cached or saved.
        val bitmap = findViewById<PreviewView>(R.id.home_camera_previewView).getBitmap() ?: return
        // The name combines the clock and the shot number, so shots in one burst do not clash:
        // time 123 and number 2 give 123_2.jpg.
        val cacheFile = File(File(cacheDir, "camera"), "${System.currentTimeMillis()}_$number.jpg")
        cacheFile.parentFile?.mkdirs()
        // Writes a quality-100 JPEG. use closes the stream even if compress throws.
        FileOutputStream(cacheFile).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }

        val previewImg = findViewById<ImageView>(R.id.home_camera_model_previewimg)
        // In plain mode the bitmap itself is shown and the frames are hidden. Otherwise the frame
        // views get the bitmap.
        if (photographType == 0) {
            previewImg.setImageBitmap(bitmap)
            previewImg.visibility = View.VISIBLE
            cameraView?.visibility = View.GONE
        } else {
            previewImg.visibility = View.GONE
            // Every frame image gets the bitmap, but only layout photographType - 1 stays visible.
            // For example, type 3 shows index 2, extraHeartImgLL.
            for (i in frameLLIds.indices) {
                cameraView?.findViewById<ImageView>(frameImgIds[i])?.setImageBitmap(bitmap)
                cameraView?.findViewById<LinearLayout>(frameLLIds[i])?.visibility =
                    if (i == photographType - 1) View.VISIBLE else View.GONE
            }
            cameraView?.visibility = View.VISIBLE
        }

        // The callback receives the album file. SaveImageAction then runs with savedUri pointing
        // at that file.
        FileUtils.saveToAlbum(this, "IMG_${System.currentTimeMillis()}_$number.jpg", "image/jpeg") {
            savedUri = Uri.fromFile(it)
            SaveImageAction(this).invoke()
        }
    }

    /**
     * Draws the view into a bitmap and writes it as JPEG to the file of savedUri.
     */
    fun saveImage(savedUri: Uri?, view: View) {
        // When there is no uri, or the uri has no path, nothing is written.
        val path = savedUri?.path ?: return
        // A view that was just made visible has not been laid out yet.
        if (view.width == 0 || view.height == 0) {
            // Forces a 720 by 960 layout so that createBitmap gets nonzero sizes, since it throws
            // on a zero width or height.
            view.measure(
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // JPEG keeps no alpha, so this white fill decides what shows through the view's
        // transparent parts.
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        val file = File(path)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /**
     * Deletes the frames cached by takePictureAndSaveImage.
     */
    fun cleanImageCache() {
        // listFiles is null when the folder does not exist, which leaves nothing to delete.
        File(cacheDir, "camera").listFiles()?.forEach { it.delete() }
    }

    /**
     * Back to the live preview.
     */
    fun initContinuousModelView() {
        findViewById<ImageView>(R.id.home_camera_model_previewimg).visibility = View.GONE
        cameraView?.visibility = View.GONE
        // Only visibility changes here. The cached files stay until cleanImageCache deletes them.
        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
    }

    /**
     * Redraws the mark for curModeMT: the time, and for type 1 the located city too, which needs
     * the location permission.
     */
    @SuppressLint("CheckResult")
    fun refreshMark() {
        val markLayout = findViewById<FrameLayout>(R.id.home_camera_mark)
        // The layer is cleared first so that marks never stack after a mode change or removal.
        markLayout.removeAllViews()
        val mode = curModeMT ?: return
        val markText = TextView(this)
        markText.setTextColor(Color.WHITE)
        markText.textSize = 16f
        // The time is taken once, at the call, in the device locale, and is not updated
        // afterwards.
        markText.text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
        markLayout.addView(markText)
        if (mode.type == 1) {
            // The city is added later, from the location callback, to the same text view. If the
            // permission is refused, tip dialog type 3 opens and the mark keeps only the time.
            RxPermissions(this).requestEachCombined(Manifest.permission.ACCESS_FINE_LOCATION).subscribe { permission ->
                if (!permission.granted) {
                    PermissionsTipDialogMT(this, 3).show()
                    return@subscribe
                }
                WTLocationUtils.instance.startLocation(object : WTLocationUtils.OnCityListener {
                    override fun onCity(city: MTCityBean) {
                        // Appends rather than replaces, so the mark reads the time, a space, and
                        // then the city or the failure text.
                        markText.append(" " + (if (city.state == 1) city.city else "定位失败"))
                    }
                })
            }
        }
    }

    /**
     * Stand-in for the reward ad video: no ad is shown here, the action runs at once.
     */
    fun loadGGVideo(action: () -> Unit) {
        action()
    }
}
