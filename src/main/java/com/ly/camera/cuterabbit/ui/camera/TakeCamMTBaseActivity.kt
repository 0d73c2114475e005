/*
 * Effect camera: the intent's type picks the title, and each shutter press saves the current
 * preview frame as a JPEG in the app's pictures folder and shows it over the screen. The title is
 * set once in initV; takePicture holds no state between presses.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.ui.base.MTBaseActivity
import com.ly.camera.cuterabbit.util.RxUtils
import java.io.File
import java.io.FileOutputStream

/**
 * 特效拍照：type 1 人像漫画，2 老照片修复，4 黑白上色，5 童心趣味，6 风格转换
 */
class TakeCamMTBaseActivity : MTBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_take_cam
    }

    override fun initV(savedInstanceState: Bundle?) {
        // If the extra is missing, type 1 is used; 3 and any other value leave the title empty.
        findViewById<TextView>(R.id.tv_title).text = when (intent.getIntExtra("type", 1)) {
            1 -> "人像漫画"
            2 -> "老照片修复"
            4 -> "黑白上色"
            5 -> "童心趣味"
            6 -> "风格转换"
            else -> ""
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        RxUtils.doubleClick(findViewById(R.id.take_cam_shutter), object : RxUtils.OnEvent {
            override fun onEventClick() {
                takePicture()
            }
        })
    }

    override fun initD() {
    }

    /**
     * Saves the current camera frame as a JPEG in the app's pictures folder and shows it.
     */
    private fun takePicture() {
        // Without a preview frame, the press does nothing.
        val bitmap = findViewById<PreviewView>(R.id.take_cam_preview).getBitmap() ?: return
        // The timestamp in the name keeps each press from overwriting an earlier picture.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_${System.currentTimeMillis()}.jpg")
        file.parentFile?.mkdirs()
        // Quality 100 keeps the JPEG closest to the frame; use closes the stream even if compress
        // throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val result = findViewById<ImageView>(R.id.take_cam_result)
        // The frame shown is the same bitmap that was just written.
        result.setImageBitmap(bitmap)
        result.visibility = View.VISIBLE
    }
}
