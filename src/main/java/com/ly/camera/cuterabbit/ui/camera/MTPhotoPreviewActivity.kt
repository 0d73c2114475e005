/*
 * Previews a Photo's image list in a ViewPager2 and, depending on the integer contentType taken
 * from the launching intent, offers text recognition, watermarking, wine recognition or a scanned
 * QR text with copy and export. Three Photo holders share state: photos is the working list,
 * marketPhotos holds watermarked copies once a watermark run succeeds, and copyPhotos is a scratch
 * list for the rotate page that is copied back only on confirm. Crop, rotate, watermark, delete
 * and retake write new file paths into these lists at the pager's current index and then notify
 * the adapter. Results leave through setResult codes (123, 789, 999, 1009), usually with a Photo
 * as the "photos" extra. The view model's redWineResult and keyEventLiveData streams drive the
 * wine and save flows.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.adapter.MTPhotoPreviewAdapter
import com.ly.camera.cuterabbit.bean.WordsResultBean
import com.ly.camera.cuterabbit.dao.Photo
import com.ly.camera.cuterabbit.dialogutils.EditContentDialogMT
import com.ly.camera.cuterabbit.dialogutils.IKnowTipDialogMT
import com.ly.camera.cuterabbit.dialogutils.IdentifyTextDialogMT
import com.ly.camera.cuterabbit.dialogutils.ProgressDialogCS
import com.ly.camera.cuterabbit.dialogutils.TextDCDialogCS
import com.ly.camera.cuterabbit.ui.base.MTBaseVMActivity
import com.ly.camera.cuterabbit.ui.translate.MTCommonTipDialog
import com.ly.camera.cuterabbit.ui.zsscan.CSFileUtilSup
import com.ly.camera.cuterabbit.ui.zsscan.CSOcrUtilSup
import com.ly.camera.cuterabbit.util.MmkvUtil
import com.ly.camera.cuterabbit.util.RxUtils
import com.ly.camera.cuterabbit.util.SizeUtils
import com.ly.camera.cuterabbit.util.StatusBarUtil
import com.ly.camera.cuterabbit.util.ToastUtils
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import com.docs.db.model.filedao.FileDaoBean
import common.ext.applyExifRotation
import common.ext.createViewModel
import common.ext.getExifRotation
import common.ext.rotateBitmap
import common.ext.saveBitmap
import kotlinx.android.synthetic.main.activity_photo_preview.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 图片预览界面activity
 */
class MTPhotoPreviewActivity : MTBaseVMActivity<CameraViewModelMT>() {
    /**
     * Working Photo read from the "photos" extra; its images list is dereferenced with !!
     * throughout, so callers must pass a Photo whose images list is non-null.
     */
    var photos: Photo? = null
    /**
     * Null until the first watermark run; after that it mirrors photos index by index with
     * watermarked file paths, and delete, crop and retake update the same slot so positions stay
     * aligned. When non-null it is the Photo returned on completion instead of photos.
     */
    var marketPhotos: Photo? = null
    /**
     * Scratch list for the rotate page, first created after every image has been watermarked; the
     * rotate-page entry refills it and its confirm button copies it back into marketPhotos or
     * photos.
     */
    var copyPhotos: Photo? = null
    /**
     * When true, delete is hidden, a retake uses ConfirmTipClickListener, completion returns 1009
     * instead of 999, and saving from the recognition dialog skips the database insert.
     */
    private var isEdit = false
    /**
     * The adapter's data is swapped between the images of photos, marketPhotos and copyPhotos with
     * setNewInstance, so the pager shows whichever list was set last.
     */
    val mAdapter by lazy { MTPhotoPreviewAdapter(this) }

    /**
     * One tip dialog shared by the back prompt and both retake prompts; every use resets its
     * confirm listener, title and text, because constructor strings only apply when it is first
     * created.
     */
    private var commonTipDialog: MTCommonTipDialog? = null
    private var iKnowTipDialog: IKnowTipDialogMT? = null
    private var editContentDialog: EditContentDialogMT? = null
    /**
     * Progress dialog shared by OCR, wine recognition and saving; updateProgress writes to it only
     * while it is showing.
     */
    var dialog: ProgressDialogCS? = null
    /**
     * Read from the intent with default 0; it picks the title, which buttons are visible, and the
     * branch taken by the completion button. Value 3 also lets back leave without a prompt.
     */
    var contentType = 0
    //0 OCR
    //1 水印
    //2 红酒
    //3二维码
    var aginIndex = 0
    //重拍的图片位置
    var identifyText = mutableListOf<WordsResultBean>()
    //识别结果
    private var identifyTextDialogMT: IdentifyTextDialogMT? = null
    /**
     * cardType is saved into FileDaoBean, with an empty string used when it is absent.
     */
    var cardType: String? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_photo_preview
    }

    override fun initD() {
    }

    /**
     * Intent extras are read before any view is configured because contentType and isEdit decide
     * labels, visibility and result codes; every click handler is registered here.
     */
    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)

        if (intent != null) {
            photos = intent.getParcelableExtra("photos")
            contentType = intent.getIntExtra("contentType", 0)
            cardType = intent.getStringExtra("cardType")
            isEdit = intent.getBooleanExtra("isEdit", false)
            // An edit session may not remove pages, so the delete button is hidden.
            if (isEdit) {
                iv_delete.visibility = View.GONE
            }
        }
        iv_back.setOnClickListener {
            // QR mode finishes at once; every other mode asks first through showBackTip, matching
            // onBackPressed.
            if (contentType != 3) {
                showBackTip()
            } else {
                finish()
            }

        }
        // In wine mode the top-right text becomes a retake button; confirming returns result 123
        // with an empty intent, leaving the new capture to the caller.
        if (contentType == 2) {
            tv_right.text = "重拍"
            tv_right.setOnClickListener {
                if (commonTipDialog == null) {
                    commonTipDialog = MTCommonTipDialog(this, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
                }
                // The listener is set on every click because the shared dialog may still hold the
                // back prompt's listener, which would finish without a result.
                commonTipDialog?.setConfirmListen(object : MTCommonTipDialog.OnClickListen {
                    override fun onClickConfrim() {
                        val intent = Intent()
                        setResult(123, intent)
                        finish()
                    }
                })
                // Title and text are applied after show because the shared dialog may have been
                // built with the back prompt's strings.
                commonTipDialog?.let {
                    it.show()
                    it.setTitle("重拍替换")
                    it.setType("重拍替换将删除当前图片，确定重拍吗？")
                }
            }
        }
        when (contentType) {
            0 -> {
                tv_title.text = "拍图识字"
            }
            1 -> {
                tv_title.text = "添加水印"
            }
            2 -> {
                tv_title.text = "红酒识别"
            }
            3 -> {
                tv_title.text = "扫描二维码"
            }
        }
        // Keeps one neighbouring page on each side of the current one laid out.
        imgs_viewpager.offscreenPageLimit = 1
        // With no Photo the pager gets no adapter and the counter is left unset; otherwise the
        // counter starts at the first page, e.g. "1/3".
        photos?.let {
            imgs_viewpager.adapter = mAdapter
            mAdapter.setNewInstance(it.images)
            tv_photo_number.text = "1/${it.images!!.size}"
        }
        // Second pass over the mode hides the controls that do not apply; mode 1 keeps the
        // layout's default buttons.
        when (contentType) {
            2 -> {
                tv_corp_photo.visibility = View.GONE
                tv_agin_shoot.visibility = View.GONE
                tv_wate_matermark.visibility = View.GONE
                ly_complte.visibility = View.GONE
                tv_immediate_verification.visibility = View.VISIBLE
                tv_immediate_verification.text = "立即识别"
            }
            3 -> {
                photos?.text?.let {
                    tv_qr_text.text = it
                }
                tv_qr_text.visibility = View.VISIBLE
                tv_export.visibility = View.VISIBLE
                tv_copy.visibility = View.VISIBLE
                tv_agin_shoot.visibility = View.GONE
                tv_wate_matermark.visibility = View.GONE
                ly_selector_index.visibility = View.GONE
                fy_imags.visibility = View.GONE
                tv_corp_photo.visibility = View.GONE
                ly_complte.visibility = View.GONE
            }
            0 -> {
                tv_to_left.visibility = View.VISIBLE
                tv_corp_photo.text = "裁剪图片"
                tv_agin_shoot.visibility = View.GONE
                tv_wate_matermark.visibility = View.GONE
            }
        }


        // Keeps the counter and arrows in step with the page. With 3 images: position 0 shows
        // "1/3" with back disabled and next enabled; position 1 enables both; position 2 shows
        // "3/3" with next disabled. A single image disables both arrows.
        imgs_viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                //切换图片
                photos?.let {
                    //更换下角标
                    tv_photo_number.text = "${position + 1}/${it.images!!.size}"
                    if (it.images!!.size == 1) {
                        iv_next_photo.isEnabled = false
                        iv_next_photo.setImageResource(R.mipmap.ic_next_disable)
                        iv_back_photo.isEnabled = false
                        iv_back_photo.setImageResource(R.mipmap.ic_back_disable)
                    } else {
                        if (position + 1 == 1) {
                            //第一张
                            iv_back_photo.isEnabled = false
                            iv_back_photo.setImageResource(R.mipmap.ic_back_disable)
                            iv_next_photo.isEnabled = true
                            iv_next_photo.setImageResource(R.mipmap.ic_next_enable)
                        } else if (position + 1 == it.images!!.size) {
                            //最后一张
                            iv_next_photo.isEnabled = false
                            iv_next_photo.setImageResource(R.mipmap.ic_next_disable)
                            iv_back_photo.isEnabled = true
                            iv_back_photo.setImageResource(R.mipmap.ic_back_enable)
                        } else {
                            iv_next_photo.isEnabled = true
                            iv_next_photo.setImageResource(R.mipmap.ic_next_enable)
                            iv_back_photo.isEnabled = true
                            iv_back_photo.setImageResource(R.mipmap.ic_back_enable)
                        }

                    }


                }
            }

        })
        // Arrows move one page; the page callback disables them at either end, so the index stays
        // inside the list.
        iv_back_photo.setOnClickListener {
            //上一张
            imgs_viewpager.currentItem = imgs_viewpager.currentItem - 1
        }
        iv_next_photo.setOnClickListener {
            //下一张
            imgs_viewpager.currentItem = imgs_viewpager.currentItem + 1
        }

        // Removes the current index from photos and, when they are long enough, from copyPhotos
        // and marketPhotos so all three stay aligned. Example: 3 images, current index 2; after
        // removal the counter reads min(3, 2)/2 = "2/2". Removing the last image finishes without
        // setting a result.
        iv_delete.setOnClickListener {
            //删除图片
            if (photos != null && photos!!.images!!.size > imgs_viewpager.currentItem) {
                photos!!.images!!.removeAt(imgs_viewpager.currentItem)
                if (copyPhotos != null && copyPhotos!!.images!!.size > imgs_viewpager.currentItem) {
                    copyPhotos!!.images!!.removeAt(imgs_viewpager.currentItem)
                }
                if (marketPhotos != null && marketPhotos!!.images!!.size > imgs_viewpager.currentItem) {
                    marketPhotos!!.images!!.removeAt(imgs_viewpager.currentItem)
                }
                mAdapter.notifyDataSetChanged()
                if (photos!!.images!!.size == 0) {
                    tv_photo_number.text = "0/0"
                    finish()
                } else {
                    tv_photo_number.text =
                            "${minOf(imgs_viewpager.currentItem + 1, photos!!.images!!.size)}/${photos!!.images!!.size}"
                    //更换第一页的两个图
                    for (d in 0..photos!!.images!!.size - 1) {
                        if (d == 0) {
                            Glide.with(this).load(photos!!.images!![d]).into(iv_one)
                        } else {
                            Glide.with(this).load(photos!!.images!![d]).into(iv_two)
                        }
                    }
                }

            }

        }
        // Retake with result 789: the caller is expected to capture again and replace the current
        // page.
        RxUtils.doubleClick(tv_agin_shoot, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (commonTipDialog == null) {
                    commonTipDialog = MTCommonTipDialog(this@MTPhotoPreviewActivity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
                }
                commonTipDialog?.setConfirmListen(object : MTCommonTipDialog.OnClickListen {
                    override fun onClickConfrim() {
                        val intent = Intent()
                        setResult(789, intent)
                        finish()
                    }
                })
                // Opened for editing, a retake replaces the current page instead (request 600).
                if (isEdit) commonTipDialog?.setConfirmListen(ConfirmTipClickListener(this@MTPhotoPreviewActivity))
                commonTipDialog?.let {
                    it.show()
                    it.setTitle("重拍替换")
                    it.setType("重拍替换将删除当前图片，确定重拍吗？")
                }
            }

        })
        //添加水印
        RxUtils.doubleClick(tv_wate_matermark, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (editContentDialog == null) {
                    editContentDialog = EditContentDialogMT(this@MTPhotoPreviewActivity, "添加水印", "请输入30字以下水印内容")
                }
                editContentDialog?.setConfirmListen(object : EditContentDialogMT.OnClickListen {
                    override fun onClickConfrim(editContent: String) {

                        // Empty text is rejected, and the length must be under 30, so exactly 30
                        // characters is refused too; 29 passes.
                        photos?.let {
                            if (TextUtils.isEmpty(editContent)) {
                                ToastUtils.showShort("请填写正确的水印内容")
                            } else {
                                if (editContent.length < 30) {
                                    // A separate progress dialog is created for each run,
                                    // independent of the shared dialog field.
                                    val dialogx = ProgressDialogCS(this@MTPhotoPreviewActivity)
                                    dialogx.showDialog(supportFragmentManager)
                                    dialogx.updateProgress(0, it.images!!.size)
                                    // The first run copies photos' paths so marketPhotos starts
                                    // aligned with it. Later runs reuse marketPhotos, but the loop
                                    // reads its sources from photos, so a second watermark
                                    // replaces the first on the originals instead of stacking.
                                    if (marketPhotos == null) {
                                        //水印图片单独保存，原图不变
                                        marketPhotos = Photo(
                                            "",
                                            it.text,
                                            mutableListOf(),
                                            mutableListOf(),
                                            0,
                                            0,
                                            ""
                                        )
                                        marketPhotos!!.images =
                                            mutableListOf<String>().apply { addAll(it.images!!) }
                                    }
                                    // index counts only the images that were watermarked and
                                    // saved; each image's own position is the slot that addMarket
                                    // writes in marketPhotos. The finishing steps below run only
                                    // when it reaches the image count, which means every image
                                    // succeeded. The progress closes either way.
                                    var index = 0
                                    for (item in it.images!!.withIndex()) {
                                        val options = BitmapFactory.Options()
                                        val loadBitmap =
                                                BitmapFactory.decodeFile(item.value, options)
                                        // The EXIF rotation is applied before drawing so the
                                        // watermark rows follow the upright image.
                                        val angle = item.value.getExifRotation()
                                        var bitmap: Bitmap? = loadBitmap
                                        // 处理图片自带的旋转角度
                                        if (angle != 0) {
                                            bitmap =
                                                    loadBitmap.applyExifRotation(angle)
                                        }
                                        // A failed decode or rotation counts as a failure for that
                                        // image, so the finishing steps below are skipped.
                                        if (bitmap != null) {
                                            val tempBitmap =
                                                    addMarket(
                                                        bitmap,
                                                        editContent,
                                                        item.index
                                                    )
                                            if (tempBitmap) {
                                                index++
                                                dialogx.updateProgress(index, it.images!!.size)
                                            } else {
                                                ToastUtils.showShort("色彩空间不匹配")
                                            }
                                        } else {
                                            ToastUtils.showShort("色彩空间不匹配")
                                        }
                                    }
                                    // On full success the pager switches to the watermarked list,
                                    // copyPhotos is seeded with photos' paths, and the rotate page
                                    // opens.
                                    if (index == it.images!!.size) {
                                        //图片全部转换完毕
                                        mAdapter.setNewInstance(marketPhotos!!.images)
                                        mAdapter.notifyDataSetChanged()
                                        copyPhotos = Photo(
                                            "",
                                            photos!!.text,
                                            mutableListOf(),
                                            mutableListOf(),
                                            0,
                                            0,
                                            ""
                                        )
                                        copyPhotos!!.images =
                                            mutableListOf<String>().apply { addAll(it.images!!) }
                                        showLeftTwo()

                                    }
                                    // The text dialog closes after any run, including a partly
                                    // failed one.
                                    dialogx.dismiss()
                                    editContentDialog?.dismiss()
                                } else {
                                    ToastUtils.showShort("识别文本不可超过30字")
                                }
                            }
                        }
                    }
                })
                editContentDialog?.let {
                    it.show()
                }
            }

        })
        // Copies the Photo's text, the QR content in mode 3, to the clipboard; nothing happens
        // when the text is null.
        RxUtils.doubleClick(tv_copy, object : RxUtils.OnEvent {
            override fun onEventClick() {
                photos?.let {
                    it.text?.let {
                        //获取剪贴板管理器：
                        val cm: ClipboardManager =
                            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val mClipData = ClipData.newPlainText("Label", it)
                        cm.setPrimaryClip(mClipData)
                        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
                    }

                }
            }

        })
        // The export dialog gets the current time and the Photo's text; TextExportListener handles
        // the option picked.
        RxUtils.doubleClick(tv_export, object : RxUtils.OnEvent {
            override fun onEventClick() {
                photos?.let {
                    val exportDialogCS =
                            TextDCDialogCS(
                                this@MTPhotoPreviewActivity,
                                System.currentTimeMillis(),
                                it.text
                            )
                    exportDialogCS.setOnSelectButtonListener(TextExportListener(this@MTPhotoPreviewActivity))
                    exportDialogCS.show()

                }
            }

        })
        //裁剪操作
        RxUtils.doubleClick(tv_corp_photo, object : RxUtils.OnEvent {
            override fun onEventClick() {
                showCorp(true)
            }

        })
        //关闭裁剪操作
        RxUtils.doubleClick(iv_corp_colse, object : RxUtils.OnEvent {
            override fun onEventClick() {
                showCorp(false)
            }

        })
        //完成裁剪
        RxUtils.doubleClick(iv_corp_complate, object : RxUtils.OnEvent {
            // Crops the current image to the overlay frame and saves it under a millisecond-named
            // file. On a successful save the path goes into marketPhotos, when present, and photos
            // at the same index. Because showCorp loads the watermarked image when one exists,
            // photos then also receives the cropped watermarked version. The crop view closes
            // whether or not the save worked.
            override fun onEventClick() {
                //完成裁剪保存
                val frameRect = overlay_view.getFrameRect()
                val corpped = crop_view.crop(frameRect)
                val file = CSFileUtilSup.getSaveFile(
                    this@MTPhotoPreviewActivity,
                    "${System.currentTimeMillis()}.png"
                )
                if (corpped.saveBitmap(file)) {
                    //保存成功
                    corpped.recycle()
                    marketPhotos?.let {
                        //说明是添加水印后进行的编辑，同步更新水印图片地址
                        it.images!![imgs_viewpager.currentItem] =
                                file.absolutePath
                    }
                    photos!!.images!![imgs_viewpager.currentItem] =
                            file.absolutePath
                    mAdapter.notifyItemChanged(imgs_viewpager.currentItem)
                }
                showCorp(false)
            }

        })
        //向左旋转
        RxUtils.doubleClick(tv_to_left, object : RxUtils.OnEvent {
            override fun onEventClick() {
                photos?.let {
                    if (it.images!!.size > 0) {
                        val options = BitmapFactory.Options()
                        val loadBitmap =
                                BitmapFactory.decodeFile(it.images!!.get(imgs_viewpager.currentItem), options)
                        var angle = it.images!!.get(imgs_viewpager.currentItem).getExifRotation()
                        var currentBit: Bitmap? = loadBitmap
                        // 处理图片自带的旋转角度
                        if (angle != 0) {
                            currentBit = loadBitmap.applyExifRotation(angle)
                        }

                        if (currentBit != null) {
                            val curr = rotateBitmap(-90, currentBit)
                            if (curr != null) {
                                val saveFile = CSFileUtilSup.getSaveFile(
                                    this@MTPhotoPreviewActivity,
                                    "${System.currentTimeMillis()}.png"
                                )
                                if (curr.saveBitmap(saveFile)) {
                                    curr.recycle()
                                    it.images!![imgs_viewpager.currentItem] =
                                            saveFile.absolutePath
                                    mAdapter.notifyItemChanged(imgs_viewpager.currentItem)
                                }
                            }


                        }


                    }

                }

            }

        })
        //进入旋转页面
        RxUtils.doubleClick(tv_to_left_one, object : RxUtils.OnEvent {
            // Opens the rotate page on a scratch copy taken from marketPhotos when a watermark
            // exists, otherwise from photos, and points the pager at it so rotations do not touch
            // the kept lists until confirmed. copyPhotos is dereferenced with !!, so this relies
            // on a watermark run having created it.
            override fun onEventClick() {
                if (marketPhotos != null) {
                    //说明是添加水印编辑后调用的，复制水印图片
                    copyPhotos!!.images = mutableListOf<String>().apply { addAll(marketPhotos!!.images!!) }
                } else {
                    copyPhotos!!.images =
                            mutableListOf<String>().apply { addAll(photos!!.images!!) }
                }
                mAdapter.setNewInstance(copyPhotos!!.images)
                showLeftTwo()
            }

        })
        // Closing only switches the layout back; rotations made in copyPhotos are not copied into
        // the kept lists.
        RxUtils.doubleClick(iv_left_colse, object : RxUtils.OnEvent {
            override fun onEventClick() {
                closeLeftTwo()
            }

        });
        // Commits the scratch list as a new list into marketPhotos when it exists, otherwise into
        // photos, then reloads the two thumbnails from the first two paths; with a single image
        // iv_two is hidden.
        RxUtils.doubleClick(iv_left_complate, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (marketPhotos != null) {
                    //说明是添加水印编辑后调用的改变添加到新的图片中
                    marketPhotos!!.images = mutableListOf<String>().apply { addAll(copyPhotos!!.images!!) }
                    Glide.with(this@MTPhotoPreviewActivity).load(marketPhotos!!.images!![0]).into(iv_one)
                    if (marketPhotos!!.images!!.size >= 2) {
                        Glide.with(this@MTPhotoPreviewActivity).load(marketPhotos!!.images!![1])
                                .into(iv_two)
                    } else {
                        iv_two.visibility = View.GONE
                    }
                } else {
                    photos!!.images = mutableListOf<String>().apply { addAll(copyPhotos!!.images!!) }
                    Glide.with(this@MTPhotoPreviewActivity).load(photos!!.images!![0]).into(iv_one)
                    if (photos!!.images!!.size >= 2) {
                        Glide.with(this@MTPhotoPreviewActivity).load(photos!!.images!![1]).into(iv_two)
                    } else {
                        iv_two.visibility = View.GONE
                    }
                }
                closeLeftTwo()
            }

        });
        // Same rotation as the single-page button but applied to copyPhotos' current slot, with
        // the whole adapter refreshed.
        RxUtils.doubleClick(tv_to_left_one_action, object : RxUtils.OnEvent {
            override fun onEventClick() {
                copyPhotos?.let {
                    if (it.images!!.size > 0) {
                        val options = BitmapFactory.Options()
                        val loadBitmap =
                                BitmapFactory.decodeFile(copyPhotos!!.images!!.get(imgs_viewpager.currentItem), options)
                        var angle = copyPhotos!!.images!!.get(imgs_viewpager.currentItem).getExifRotation()
                        var currentBit: Bitmap? = loadBitmap
                        // 处理图片自带的旋转角度
                        if (angle != 0) {
                            currentBit = loadBitmap.applyExifRotation(angle)
                        }

                        if (currentBit != null) {
                            val curr = rotateBitmap(-90, currentBit)
                            if (curr != null) {
                                val saveFile = CSFileUtilSup.getSaveFile(
                                    this@MTPhotoPreviewActivity,
                                    "${System.currentTimeMillis()}.png"
                                )
                                if (curr.saveBitmap(saveFile)) {
                                    curr.recycle()
                                    copyPhotos!!.images!![imgs_viewpager.currentItem] =
                                            saveFile.absolutePath
                                    mAdapter.notifyDataSetChanged()
                                }
                            }


                        }


                    }

                }

            }

        })
        //立即验证
        RxUtils.doubleClick(tv_immediate_verification, object : RxUtils.OnEvent {
            // Only wine mode acts: the first image is compressed with Luban, which leaves files
            // under 100 KB uncompressed, and RedWineCompressListener takes the file. A compression
            // error shows a toast and closes the progress dialog if it is open.
            override fun onEventClick() {
                if (contentType == 2) {
                    if (dialog == null) {
                        dialog =
                                ProgressDialogCS(this@MTPhotoPreviewActivity)
                    }
                    dialog?.showDialog(supportFragmentManager)
                    //压缩图片后调取红酒识别
                    Luban.with(this@MTPhotoPreviewActivity)
                        .load(photos!!.images!![0])
                        .ignoreBy(100)
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(file: File) {
                                RedWineCompressListener(this@MTPhotoPreviewActivity).onSuccess(file)
                            }

                            override fun onError(e: Throwable) {
                                ToastUtils.showShort("网络千奇百怪，识别多种失败")
                                if (dialog?.dialog?.isShowing == true) {
                                    dialog?.dismiss()
                                }
                            }
                        })
                        .launch()
                }


            }

        })
        //完成：识别文字或返回结果
        RxUtils.doubleClick(ly_complte, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Completion depends on the mode: 0 starts text recognition, while 1 and 3 return
                // the current Photo. Mode 2 has its own button and does nothing here.
                when (contentType) {
                    0 -> {

                        //显示进度弹窗
                        if (dialog == null) {
                            dialog =
                                    ProgressDialogCS(this@MTPhotoPreviewActivity)
                        }
                        dialog?.showDialog(supportFragmentManager)
                        // PhotoOcrInitListener counts every finished page and opens the result
                        // dialog after the last one.
                        var position = 0
                        // Progress is reset to 0 before OCR setup; PhotoOcrInitListener gets a
                        // fresh IntRef as its page counter.
                        updateProgress(position)

                        CSOcrUtilSup.initOcr(this@MTPhotoPreviewActivity, PhotoOcrInitListener(this@MTPhotoPreviewActivity, Ref.IntRef()))
                    }
                    // Returns the watermarked Photo when one exists, otherwise photos, with 1009
                    // for an edit session and 999 otherwise.
                    1 -> {
                        //水印
                        val intent = Intent()
                        marketPhotos?.let {
                            intent.putExtra("photos", it)
                        } ?: kotlin.run {
                            intent.putExtra("photos", photos)
                        }
                        if (isEdit) {
                            setResult(1009, intent)
                        } else {
                            setResult(999, intent)
                        }
                        finish()
                    }
                    // Same return as mode 1: marketPhotos is preferred when it exists, even though
                    // watermarking is hidden in QR mode.
                    3 -> {
                        //二维码详情
                        val intent = Intent()
                        marketPhotos?.let {
                            intent.putExtra("photos", it)
                        } ?: kotlin.run {
                            intent.putExtra("photos", photos)
                        }

                        if (isEdit) {
                            setResult(1009, intent)
                        } else {
                            setResult(999, intent)
                        }
                        finish()
                    }
                }
            }

        })
    }

    //在图片上平铺绘制倾斜的水印文字，保存后替换水印图片列表中对应位置
    fun addMarket(mbitmap: Bitmap, text: String, index: Int): Boolean {
        // Draws the text in rows tilted by -30 degrees on a mutable copy, saves it to a new file
        // and writes that path into marketPhotos at index. It returns true only when the save
        // succeeds; marketPhotos must already exist. The source bitmap is recycled, so callers
        // must not use it afterwards.
        val width = mbitmap.width
        val height = mbitmap.height
        val config: Bitmap.Config = mbitmap.config
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = resources.getColor(R.color.color_watermark)
        paint.textSize = SizeUtils.dp2px(14f).toFloat()
        paint.isAntiAlias = true
        val newBitmap = mbitmap.copy(config, true)
        val canvas = Canvas(newBitmap)
        canvas.save()
        canvas.rotate(-30f)
        val measureText = paint.measureText(text)
        // Row spacing is height / 10 plus 80 px. Example: a 1500 x 2000 image gives step 200 and
        // rows at y = 200, 480, 760, 1040, 1320, 1600 and 1880; the next row, 2160, exceeds 2000,
        // so 7 rows are drawn.
        val step = height / 10
        // Portrait images bound the rows by height and landscape images by width; the rows are
        // otherwise drawn the same way.
        if (height > width) {
            var y = step
            var row = 0
            while (y <= height) {
                // Each row starts at -width so the tilted rows still reach the left edge; odd rows
                // are shifted by one text width, and copies are 2 text widths apart, giving a
                // staggered pattern.
                var x = row % 2 * measureText - width
                while (x < width) {
                    canvas.drawText(text, x, y.toFloat(), paint)
                    x += 2 * measureText
                }
                y += step + 80
                row++
            }
        } else {
            var y = step
            var row = 0
            while (y <= width) {
                var x = row % 2 * measureText - width
                while (x < width) {
                    canvas.drawText(text, x, y.toFloat(), paint)
                    x += 2 * measureText
                }
                y += step + 80
                row++
            }
        }
        mbitmap.recycle()
        canvas.restore()
        if (newBitmap != null) {
            mbitmap.recycle()
            val file = CSFileUtilSup.getSaveFile(this, "${System.currentTimeMillis()}.png")
            Log.v("fiflepath", photos!!.images!![0])
            Log.v("fiflepathMarket", marketPhotos!!.images!![0])
            // On a failed save the new bitmap is recycled and false is returned, leaving
            // marketPhotos' slot unchanged.
            if (newBitmap.saveBitmap(file)) {
                marketPhotos!!.images!![index] = file.absolutePath
                Log.v("fiflepath", photos!!.images!![0])
                Log.v("fiflepathMarket", marketPhotos!!.images!![0])
                return true
            }
            newBitmap.recycle()
        }
        return false
    }

    /**
     * Confirming finishes without calling setResult, so the caller receives the default cancelled
     * result.
     */
    private fun showBackTip() {
        if (commonTipDialog == null) {
            commonTipDialog = MTCommonTipDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        commonTipDialog?.setConfirmListen(object : MTCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish();
            }
        })
        commonTipDialog?.let {
            it.show()
            it.setTitle("提示")
            it.setType("返回将放弃已拍摄页面，确认返回吗？")
        }
    }

    /**
     * Switches to the two-thumbnail view with the first two images of photos, hiding crop, retake
     * and the page index and showing the rotate-page entry.
     */
    private fun showCardTwo() {
        nv_img_two.visibility = View.VISIBLE
        fy_imags.visibility = View.GONE
        Glide.with(this).load(photos!!.images!![0]).into(iv_one)
        if (photos!!.images!!.size >= 2) {
            Glide.with(this).load(photos!!.images!![1]).into(iv_two)
        }
        tv_corp_photo.visibility = View.GONE
        tv_agin_shoot.visibility = View.GONE
        tv_to_left_one.visibility = View.VISIBLE
        ly_selector_index.visibility = View.GONE
    }


    /**
     * true hides the pager and bottom bar and loads the current image into crop_view, preferring
     * marketPhotos so crops apply to the watermarked version; an index outside the list leaves
     * crop_view unchanged. false restores the layout and clears the crop view's file.
     */
    private fun showCorp(show: Boolean) {
        if (show) {

            fy_imags.visibility = View.GONE
            ly_selector_index.visibility = View.GONE
            ly_buttom.visibility = View.GONE
            fl_crop.visibility = View.VISIBLE
            ry_corp.visibility = View.VISIBLE
            if (marketPhotos != null) {
                if (marketPhotos!!.images!!.size > imgs_viewpager.currentItem) {
                    crop_view.setFilePath(marketPhotos!!.images!![imgs_viewpager.currentItem])
                }
            } else {
                if (photos!!.images!!.size > imgs_viewpager.currentItem) {
                    crop_view.setFilePath(photos!!.images!![imgs_viewpager.currentItem])
                }
            }

        } else {

            fy_imags.visibility = View.VISIBLE
            ly_selector_index.visibility = View.VISIBLE
            ly_buttom.visibility = View.VISIBLE
            fl_crop.visibility = View.GONE
            ry_corp.visibility = View.GONE
            crop_view.setFilePath(null)
        }
    }

    /**
     * Builds a FileDaoBean for photos with a timestamp, status 0, type equal to contentType and
     * cardType or "", and stores the paths as a JSON array, so ["a.png","b.png"] becomes the
     * images string. Progress advances once per path, and the insert is tagged with the key
     * "save_insert".
     */
    private fun insertFile() {
        photos?.let {
            updateProgress(0)
            val fileDaoBean = FileDaoBean()
            val currentTimeMillis = System.currentTimeMillis()
            fileDaoBean.isUpload = false
            fileDaoBean.name = it.name
            fileDaoBean.time = currentTimeMillis
            fileDaoBean.status = 0
            fileDaoBean.type = contentType
            fileDaoBean.cardType = cardType ?: ""
            val arrays = mutableListOf<String>()
            for (d in 0..it.images!!.size - 1) {
                arrays.add(it.images!!.get(d))
                updateProgress(d + 1)
            }
            val json = Gson().toJson(arrays)
            fileDaoBean.images = json
            //插入本地数据
            mViewModel.insertFile(fileDaoBean, "save_insert")
        }
    }

    /**
     * The dialog is built once with identifyText, but its listener is replaced on every show.
     * Action 0 asks to go back, 1 saves, 4 moves to the next page and 7 to the previous one. For a
     * save, currentType 2 returns 999 with no extras and 5 returns 999 with the Photo; any other
     * value finishes without setting a result.
     */
    fun showIdentifyTextDialog(currentType: Int) {
        if (identifyTextDialogMT == null) {
            identifyTextDialogMT = IdentifyTextDialogMT(this, identifyText)
        }
        identifyTextDialogMT!!.showDialog(supportFragmentManager)
        identifyTextDialogMT!!.setOnSelectButtonListener(object :
                IdentifyTextDialogMT.OnSelectActionListener {
            override fun sure(type: Int) {
                //取消0
                //保存1
                when (type) {
                    0 -> {
                        showBackTip()
                    }
                    1 -> {
                        //保存
                        photos?.let {
                            if (dialog == null) {
                                dialog =
                                        ProgressDialogCS(this@MTPhotoPreviewActivity)
                            }
                            dialog?.showDialog(supportFragmentManager)
                            // An edit session skips the insert: it sets the "isrefresh" flag and
                            // returns the Photo with 1009 straight away.
                            if (isEdit) {
                                dialog?.dismiss()
                                MmkvUtil.set("isrefresh", true)//需要刷新数据
                                val intent1 = Intent()
                                marketPhotos?.let {
                                    intent1.putExtra("photos", it)
                                } ?: kotlin.run {
                                    intent1.putExtra("photos", photos)
                                }
                                setResult(1009, intent1)
                                finish()
                            } else {
                                updateProgress(0)
                                val fileDaoBean = FileDaoBean()
                                val currentTimeMillis = System.currentTimeMillis()
                                fileDaoBean.isUpload = false
                                fileDaoBean.name = it.name
                                fileDaoBean.time = currentTimeMillis
                                fileDaoBean.status = 0
                                fileDaoBean.type = contentType
                                fileDaoBean.cardType = cardType ?: ""
                                val arrays = mutableListOf<String>()
                                for (d in 0..it.images!!.size - 1) {
                                    arrays.add(it.images!!.get(d))
                                    updateProgress(d + 1)
                                }

                                val json = Gson().toJson(arrays)
                                fileDaoBean.images = json
                                //插入本地数据
                                mViewModel.insertFile(fileDaoBean, "save_insert")
                                // The insert's completion arrives through keyEventLiveData; only
                                // the "save_insert" key dismisses progress, sets the refresh flag
                                // and finishes.
                                mViewModel.keyEventLiveData.observe(this@MTPhotoPreviewActivity, Observer {
                                    //插入成功
                                    if (it == "save_insert") {
                                        dialog?.dismiss()
                                        MmkvUtil.set("isrefresh", true)//需要刷新数据
                                        val intent1 = Intent()
                                        when (currentType) {
                                            2 -> {
                                                //红酒
                                                setResult(999, intent1)
                                            }
                                            5 -> {
                                                marketPhotos?.let {
                                                    intent1.putExtra("photos", it)
                                                } ?: kotlin.run {
                                                    intent1.putExtra("photos", photos)
                                                }
                                                setResult(999, intent1)
                                            }
                                        }
                                        finish()
                                    }

                                })
                            }
                        }
                    }
                    4 -> {
                        imgs_viewpager.currentItem = imgs_viewpager.currentItem + 1
                    }
                    7 -> {
                        //上一张
                        imgs_viewpager.currentItem = imgs_viewpager.currentItem - 1
                    }
                }
            }
        })
    }

    /**
     * Shows the pager with the rotate toolbar and page index while hiding the bottom bar and
     * two-thumbnail view; closeLeftTwo reverses exactly these five views.
     */
    private fun showLeftTwo() {
        fy_imags.visibility = View.VISIBLE
        nv_img_two.visibility = View.GONE
        ry_to_left.visibility = View.VISIBLE
        ly_buttom.visibility = View.GONE
        ly_selector_index.visibility = View.VISIBLE
    }

    private fun closeLeftTwo() {
        fy_imags.visibility = View.GONE
        nv_img_two.visibility = View.VISIBLE
        ry_to_left.visibility = View.GONE
        ly_buttom.visibility = View.VISIBLE
        ly_selector_index.visibility = View.GONE
    }

    /**
     * A non-null wine result opens MTPhotoResultActivity with request 777; a missing one shows a
     * toast. Either way progress is dismissed. When the result screen returns 779,
     * onActivityResult passes 999 on and finishes.
     */
    override fun startObserve() {
        // 红酒回调
        mViewModel.redWineResult.observe(this, { result ->
            result?.result?.let {
                startActivityForResult(
                        Intent(
                                this,
                                MTPhotoResultActivity::class.java
                        ).putExtra("typeResult", 0)
                                .putExtra("redWineResult", it),
                        777
                )
            } ?: ToastUtils.showShort("无识别结果")
            dialog?.dismiss()
        })
    }

    override fun initVM(): CameraViewModelMT =
            createViewModel<CameraViewModelMT>()

    /**
     * Request 600 with result 601 replaces slot aginIndex in photos, and in marketPhotos when
     * present, with the first path of the returned Photo; a returned Photo with no images changes
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 600 && resultCode == 601) {
                if (data != null) {
                    val photo = data.getParcelableExtra("photos") as Photo
                    if (photo.images != null && photo.images!!.size > 0) {
                        this.photos?.let {
                            it.images!![aginIndex] = photo.images!![0]
                            marketPhotos?.let {
                                marketPhotos!!.images!![aginIndex] = photo.images!![0]
                            }

                            mAdapter.notifyItemChanged(aginIndex)
                        }
                    }

                }
            }
            if (requestCode == 777 && resultCode == 779) {//识别结果页返回
                setResult(999)
                finish()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Mirrors the back arrow: QR mode exits at once and every other mode confirms first.
     */
    override fun onBackPressed() {

        if (contentType != 3) {
            showBackTip()
        } else
            finish()
    }

    /**
     * Writes progress only when the shared dialog exists and is showing, using photos' image count
     * as the total; with 3 images, updateProgress(2) reports 2 of 3.
     */
    fun updateProgress(position: Int) {
        dialog?.run{
            if(this.dialog != null && this.dialog!!.isShowing){
                this.updateProgress(position, photos!!.images!!.size)
            }
        }

    }

}
