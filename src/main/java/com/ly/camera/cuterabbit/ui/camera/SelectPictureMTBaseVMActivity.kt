package com.ly.camera.cuterabbit.ui.camera

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.ui.base.MTBaseActivity
import com.ly.camera.cuterabbit.util.RxUtils

/**
 * 九宫格切图：选择一张图片并显示
 */
class SelectPictureMTBaseVMActivity : MTBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_select_picture
    }

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        RxUtils.doubleClick(findViewById(R.id.select_picture_pick), object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 100)
            }
        })
    }

    override fun initD() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == 100 && resultCode == RESULT_OK && uri != null) {
            Glide.with(this).load(uri).into(findViewById<ImageView>(R.id.select_picture_image))
        }
    }
}
