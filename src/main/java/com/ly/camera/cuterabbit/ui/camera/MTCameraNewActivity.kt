/*
 * The document camera takes pictures from the preview, saves each one to the scan folder and
 * counts it against a limit, then hands the pages on as a Photo. initV reads the extras and wires
 * the shutter and complete buttons, initD asks the view model for the function tabs, and
 * startObserve rebuilds the tab strip on every emission of fileNamesLiveData. MTBaseVMActivity
 * runs startObserve only after initV and initD. images and qrText are the state that photo() packs
 * up. When the pages are complete they either go back to the caller or on to the preview, whose
 * answer leads to the save screen or to a retake.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.camera.vm.coroutine.getFuncationData
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.dao.Photo
import com.ly.camera.cuterabbit.ui.base.MTBaseVMActivity
import com.ly.camera.cuterabbit.ui.zsscan.CSFileUtilSup
import com.ly.camera.cuterabbit.util.RxUtils
import com.ly.camera.cuterabbit.util.StatusBarUtil
import com.ly.camera.cuterabbit.util.ToastUtils
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import common.ext.createViewModel
import common.ext.saveBitmap
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_camera_new.*
import kotlinx.coroutines.launch

/**
 * The document camera. Extras: contentType (0 text, 1 watermark, 2 red wine, 3 QR code), isagin
 * (not 0: the pictures go back to the caller as result 601), isSelectorqNumber (how many pictures
 * at most) and cardType.
 */
class MTCameraNewActivity : MTBaseVMActivity<CameraViewModelMT>() {
    /**
     * Tabs 0 and 1 index functions, while 2 and 3 only have titles of their own; tab clicks
     * overwrite it, so complete() passes on the mode that was selected last.
     */
    private var contentType = 0
    private var isagin = 0
    /**
     * Only a default here; initV replaces it with the extra or with a value that depends on the
     * mode.
     */
    private var isSelectorqNumber = 20
    private var cardType: String? = null
    /**
     * Text of the last readable QR code; it is set only in mode 3 and is cleared when the pages
     * are retaken.
     */
    private var qrText: String? = null
    /**
     * Absolute paths of the kept pictures, in the order they were shot.
     */
    private val images = mutableListOf<String>()
    private val functions = listOf("拍照识字", "添加水印")

    override fun setLayoutId(): Int = R.layout.activity_camera_new

    override fun initVM(): CameraViewModelMT = createViewModel()

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)
        contentType = intent.getIntExtra("contentType", 0)
        isagin = intent.getIntExtra("isagin", 0)
        // Red wine and QR codes read one picture; documents take up to 20 pages.
        isSelectorqNumber = intent.getIntExtra("isSelectorqNumber", if (contentType >= 2) 1 else 20)
        cardType = intent.getStringExtra("cardType")
        iv_back.setOnClickListener { finish() }
        RxUtils.doubleClick(tv_shoot, object : RxUtils.OnEvent {
            override fun onEventClick() {
                takePicture()
            }
        })
        RxUtils.doubleClick(tv_complete, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The complete button does nothing until at least one picture is kept.
                if (images.isNotEmpty()) complete()
            }
        })
        showCount()
    }

    override fun initD() {
        // Runs in the activity's lifecycle scope, so the request is cancelled when the activity is
        // destroyed; initV has already read isagin and contentType.
        lifecycleScope.launch { mViewModel.getFuncationData(isagin, contentType) }
    }

    override fun startObserve() {
        // Each emission clears the strip first, so a repeated list does not add the tabs twice.
        mViewModel.fileNamesLiveData.observe(this) { names ->
            ly_tabs.removeAllViews()
            for (name in names) {
                val tab = TextView(this)
                tab.text = name
                tab.gravity = Gravity.CENTER
                tab.setPadding(32, 16, 32, 16)
                tab.setOnClickListener {
                    // The tab's position in functions becomes the mode, so 添加水印 gives 1.
                    contentType = functions.indexOf(name)
                    showTabs()
                }
                ly_tabs.addView(tab)
            }
            showTabs()
        }
    }

    private fun showTabs() {
        for (i in 0 until ly_tabs.childCount) {
            val tab = ly_tabs.getChildAt(i) as TextView
            // A tab is marked by comparing its text with the current mode's entry in functions.
            val selected = functions.indexOf(tab.text.toString()) == contentType
            tab.setTextColor(resources.getColor(if (selected) R.color.colorAccent else R.color.ef77))
        }
        // Modes 2 and 3 are not in functions, so they are matched before the list is indexed; for
        // example, mode 1 shows 添加水印.
        tv_title.text = when (contentType) {
            2 -> "红酒识别"
            3 -> "扫描二维码"
            else -> functions[contentType]
        }
    }

    private fun showCount() {
        // Shows kept pictures over the limit, for example 3/20.
        tv_number.text = "${images.size}/$isSelectorqNumber"
    }

    /** Takes the camera's picture; in QR mode only a picture with a readable code is kept. */
    private fun takePicture() {
        // Without a preview frame, nothing is saved or counted.
        val bitmap = camera_preview.getBitmap() ?: return
        if (contentType == 3) {
            // Decoding comes before saving, so a picture without a readable code is neither stored
            // nor counted.
            qrText = decodeQrCode(bitmap)
            if (qrText == null) {
                ToastUtils.showShort("未识别到二维码")
                return
            }
        }
        val file = CSFileUtilSup.getSaveFile(this, "${System.currentTimeMillis()}.png")
        // If the save fails, the count stays unchanged.
        if (!bitmap.saveBitmap(file)) return
        images.add(file.absolutePath)
        showCount()
        // Reaching the limit completes at once; with the limit of 1 in modes 2 and 3, the first
        // kept picture moves straight on.
        if (images.size >= isSelectorqNumber) complete()
    }

    private fun decodeQrCode(bitmap: Bitmap): String? {
        // getPixels fills one packed colour int per pixel, row by row, which is the layout
        // RGBLuminanceSource reads.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        }
    }

    private fun photo(): Photo {
        // The name is 文档 followed by the current local time, to the second, in yyyyMMdd_HHmmss
        // form.
        val name = "文档" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
        // The list is copied, so clearing images on a retake leaves an already sent Photo
        // unchanged; texts starts empty and type starts at 0.
        return Photo(name, qrText, ArrayList(images), mutableListOf(), 0, System.currentTimeMillis(), cardType)
    }

    private fun complete() {
        // If isagin is not 0, the pages go back to the caller with result 601 and the camera
        // closes; otherwise the preview opens under request 100.
        if (isagin != 0) {
            setResult(601, Intent().putExtra("photos", photo()))
            finish()
        } else {
            startActivityForResult(
                Intent(this, MTPhotoPreviewActivity::class.java).putExtra("photos", photo())
                    .putExtra("contentType", contentType).putExtra("cardType", cardType), 100
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the preview's answer is handled here.
        if (requestCode != 100) return
        if (resultCode == 999) {
            // The preview hands back its pages, or none when it saved them itself.
            val photos = data?.getParcelableExtra<Photo>("photos") ?: photo()
            startActivity(
                Intent(this, MTScanSaveActivity::class.java).putExtra("photos", photos)
                    .putExtra("contentType", contentType).putExtra("cardType", cardType)
            )
            // The camera closes, so going back from the save screen does not land on it.
            finish()
        } else {
            // 123 and 789 ask to retake; a preview left with back starts over as well.
            images.clear()
            qrText = null
            showCount()
        }
    }
}
