/*
 * Lets the user pick one image, cuts it into a 3×3 grid of tiles, saves each tile to the album and
 * shows the tiles in a grid on screen. The pick button starts a content chooser, onActivityResult
 * decodes the returned image, and cutNineGrid does the cutting, saving and display in one pass.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.GridLayout
import android.widget.ImageView
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.ui.base.MTBaseActivity
import com.ly.camera.cuterabbit.util.FileUtils
import com.ly.camera.cuterabbit.util.RxUtils
import com.ly.camera.cuterabbit.util.ToastUtils

/**
 * 九宫格切图：选择一张图片，切成九张保存到相册并显示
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
                // Any app that answers GET_CONTENT for images can return the content Uri under
                // request 100.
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
            // The stream is decoded at full size and closed by use.
            val picture = contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
            cutNineGrid(picture)
        }
    }

    /**
     * Cuts the picture into three rows of three equal tiles, saves them to the album row by row and
     * shows them as a 3×3 grid.
     */
    private fun cutNineGrid(picture: Bitmap) {
        val grid = findViewById<GridLayout>(R.id.select_picture_grid)
        // Clearing first means a second picked image replaces the old tiles instead of adding to
        // them.
        grid.removeAllViews()
        // Integer division drops the remainder; a 1000-pixel-wide image gives 333-pixel tiles, and
        // its last pixel column is left out.
        val width = picture.width / 3
        val height = picture.height / 3
        val time = System.currentTimeMillis()
        for (i in 0 until 9) {
            // Tile i comes from row i/3 and column i%3; for example, i = 5 starts at x = 2·width,
            // y = height.
            val tile = Bitmap.createBitmap(picture, i % 3 * width, i / 3 * height, width, height)
            // All nine files share one timestamp and differ only in the index suffix 0 to 8.
            FileUtils.saveToAlbum(this, "${time}_$i.png", "image/png") { file ->
                file.outputStream().use { tile.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            val image = ImageView(this)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setImageBitmap(tile)
            // Zero sizes with weight 1 on both axes make the nine cells share the grid's space
            // equally.
            val params = GridLayout.LayoutParams(GridLayout.spec(i / 3, 1f), GridLayout.spec(i % 3, 1f))
            params.width = 0
            params.height = 0
            params.setMargins(2, 2, 2, 2)
            grid.addView(image, params)
        }
        ToastUtils.showShort("已保存到相册")
    }
}
