/*
 * Shows the images of one scanned set and lets the user add, edit, share, export, rename and
 * delete them, saving every change into a stored FileDaoBean through CameraViewModelMT. initV
 * reads the Photo and its id from the intent and wires the buttons. initD queries the record by id
 * and, according to level, parses the nested fileDaoBeans JSON to find the child or grandchild
 * entry whose time matches the set. Each edit rewrites the innermost images JSON, re-serializes
 * every outer level up to fileDaoBean, and calls updateFile with a key string. When
 * keyEventLiveData emits that same key, the screen sets the "isrefresh" MMKV flag and then
 * refreshes or finishes. The screen switches between a browse list (mAdapter) and a batch-select
 * list (adapter over paths).
 */
package com.ly.camera.cuterabbit.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.camera.vm.coroutine.deleteFile
import app.camera.vm.coroutine.queryFile
import com.docs.db.model.filedao.FileDaoBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.adapter.MTPhotoComplateAdapter
import com.ly.camera.cuterabbit.adapter.MTPhotoComplateChooseAdapter
import com.ly.camera.cuterabbit.bean.MTPhotoAlbumBean
import com.ly.camera.cuterabbit.dao.Photo
import com.ly.camera.cuterabbit.dialogutils.PermissionsTipDialogMT
import com.ly.camera.cuterabbit.dialogutils.ProgressDialogCS
import com.ly.camera.cuterabbit.dialogutils.ShareDialogCS
import com.ly.camera.cuterabbit.ui.base.MTBaseVMActivity
import com.ly.camera.cuterabbit.ui.zsscan.CSShareFileScan
import com.ly.camera.cuterabbit.util.FileUtils
import com.ly.camera.cuterabbit.util.MmkvUtil
import com.ly.camera.cuterabbit.util.RxUtils
import com.ly.camera.cuterabbit.util.StatusBarUtil
import com.ly.camera.cuterabbit.util.ToastUtils
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import org.koin.androidx.viewmodel.ext.android.getViewModel
import storage.files.copyFile
import java.io.File
import java.util.ArrayList

/**
 *@desc 査看详情
 */
class MTScanComplateActivity : MTBaseVMActivity<CameraViewModelMT>() {

    /**
     * The set being shown, read from the "photos" extra in initV. Most click handlers and result
     * handlers dereference it with !!, so it must be present in the launching intent.
     */
    var photos: Photo? = null
    /**
     * Batch-select list adapter. It is fed paths, which holds one bean with choose flags for each
     * image.
     */
    private val adapter: MTPhotoComplateChooseAdapter by lazy {
        MTPhotoComplateChooseAdapter(this)
    }
    /**
     * Browse list adapter for ry_photo. It is handed photos.images itself, so removing from or
     * adding to that list and then notifying refreshes the view.
     */
    private val mAdapter: MTPhotoComplateAdapter by lazy {
        MTPhotoComplateAdapter(this)
    }
    /**
     * Record id from the "id" extra, defaulting to 0. initD passes it to queryFile.
     */
    var photoId: Int = 0
    /**
     * Top-level record, replaced by the one loaded in initD. Every write sends this whole bean,
     * with deeper levels serialized as JSON into its fileDaoBeans string.
     */
    var fileDaoBean: FileDaoBean = FileDaoBean()
    /**
     * Children parsed from fileDaoBean.fileDaoBeans at level 1 or 2; childPositon indexes into
     * this list.
     */
    var childDatas: MutableList<FileDaoBean> = ArrayList()
    /**
     * At level 2, the grandchildren parsed from the fileDaoBeans of the matched child;
     * childTwoPositon indexes into this list.
     */
    var childTwoDatas: MutableList<FileDaoBean> = ArrayList()
    /**
     * Copied in initD from whichever record matches the set. isAdd reads it, and it is forwarded
     * to the camera and preview screens.
     */
    var contentType = 0
    var cardType: String? = null
    /**
     * Set from photos.type in initV. It decides which nesting depth every delete, image update and
     * rename rewrites.
     */
    var level = 0 //0文档 1父文件 2子文件
    var childPositon = 0 //当前操作文件所在的子position
    var childTwoPositon = 0 //当前操作文件所在的子two position
    /**
     * Rebuilt each time batch mode is entered, with one bean per image in the same order. This
     * keeps paths[i] aligned with photos.images[i] for the delete loops.
     */
    var paths = mutableListOf<MTPhotoAlbumBean>()
    /**
     * Number of chosen items in batch mode. When it equals paths.size, delete takes the whole-set
     * branch.
     */
    var isSelectorNumber = 0
    var shareDialog: ShareDialogCS? = null
    var progressDialog: ProgressDialogCS? = null
    var permissionDialog: PermissionsTipDialogMT? = null
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Asks for both storage permissions, then acts on type: 1 writes all images into one PDF, 2
     * saves each image into the media gallery, and any other value does nothing once granted. A
     * denial, with or without a rationale, shows the same warning dialog.
     */
    @SuppressLint("CheckResult")
    fun checkAndRequestStoragePermission(type: Int) {
        // One combined result for both permissions, so the granted branch runs once.
        RxPermissions(this)
            .requestEachCombined(*storagePermissions)
            .subscribe { permission: Permission ->
                if (permission.granted) {
                    // The PDF path is fixed once before the loop, so every image is passed to
                    // imageToPDF with the same target file. The success toast appears only after
                    // the last image, and only if that file exists.
                    if (type == 1) {
                        val rootPath =
                            FileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name)
                        // Named after the current milliseconds, for example "<millis>.pdf", inside
                        // rootPath/app_name.
                        val file = File(rootPath + "/" + java.lang.String.valueOf(System.currentTimeMillis()) + ".pdf")
                        for (i in photos!!.images!!.indices) {
                            CSShareFileScan.imageToPDF(
                                photos!!.images!!.get(i),
                                file.absolutePath
                            )
                            if (i == photos!!.images!!.size - 1 && file.exists()) {
                                ToastUtils.showShort("保存本地成功")
                            }
                        }
                    } else if (type == 2) {
                        val rootPath =
                            FileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name)
                        // Type 2 copies each picture to its own .png (named by time and index) in
                        // the app folder and creates the folder first if needed. It then writes the
                        // copy into a new MediaStore image (by name and type) and asks the media
                        // scanner to index it.
                        for (i in photos!!.images!!.indices) {
                            if (!File(rootPath).exists()) {
                                File(rootPath).mkdirs()
                            }
                            // The index suffix keeps names distinct when several copies fall in
                            // the same millisecond, for example "<millis>_0.png" and
                            // "<millis>_1.png".
                            val file =
                                File(rootPath, java.lang.String.valueOf(System.currentTimeMillis()) + "_" + i + ".png")
                            copyFile(photos!!.images!!.get(i), file.absolutePath)
                            val values = ContentValues()
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                            // insert returns the Uri of the new gallery row; the !! throws if the
                            // resolver returns null.
                            val uri: Uri =
                                getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values
                                )!!
                            // Streams the local copy into the gallery row. Both streams are closed
                            // by use, even if the copy throws.
                            getContentResolver().openOutputStream(uri)!!.use { file.inputStream().use { input -> input.copyTo(it) } }
                            // 通知系统扫描图片
                            sendBroadcast(
                                Intent(
                                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                    Uri.parse("file://" + file.absolutePath)
                                )
                            )
                        }
                        // Shown once after the loop, not per image.
                        ToastUtils.showShort("保存成功")
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    showWaringDialog()
                } else {
                    showWaringDialog()
                }
            }
    }

    /**
     * Creates the dialog once and reuses it. Each caller dismisses it when its own result key
     * arrives or the record is found missing.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogCS(this, 1)
        }
        progressDialog!!.showDialog(supportFragmentManager)
    }

    /**
     * Reuses a single dialog. Its confirm action opens this app's system settings page with
     * request code 799, which matches no branch in onActivityResult.
     */
    private fun showWaringDialog() {
        if (permissionDialog == null) {
            permissionDialog = PermissionsTipDialogMT(this, 2)
        }
        permissionDialog!!.setOnSelectButtonListener(object : PermissionsTipDialogMT.OnSelectQuitListener {
            override fun sure() {
                permissionDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A "package" URI naming this app, so the settings intent opens this app's details
                // page.
                val uri = Uri.fromParts("package", packageName, null)
                intent.setData(uri)
                startActivityForResult(intent, 799)
            }
        })
        permissionDialog!!.show()
    }


    /**
     * Returns from batch mode to browse mode: back icon, title from photos.name, right label back
     * to the batch text, and the bottom bar shown. paths and isSelectorNumber are left as they
     * are, because entering batch mode rebuilds both.
     */
    private fun showOld() {
        findViewById<TextView>(R.id.tv_left).setText("")
        findViewById<TextView>(R.id.tv_left).setVisibility(View.GONE)
        findViewById<ImageView>(R.id.iv_back).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tv_title).text = photos!!.name
        findViewById<TextView>(R.id.tv_right).setText("批量")
        findViewById<LinearLayout>(R.id.ly_buttom).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tv_delete).setVisibility(View.GONE)
        findViewById<RecyclerView>(R.id.ry_photo_choose).setVisibility(View.GONE)
        findViewById<RelativeLayout>(R.id.rly_photo).setVisibility(View.VISIBLE)
    }

    /**
     * Left empty because each update registers its own keyEventLiveData observer where it is
     * issued.
     */
    override fun startObserve() {

    }

    /**
     * Reads the intent before wiring the click handlers, so the handlers can rely on photos and
     * level being set.
     */
    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.mtchange_pic_back)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_right).text = "批量"
        findViewById<RecyclerView>(R.id.ry_photo).adapter = mAdapter
        getIntent().apply {
            if (this != null) {
                photos = getParcelableExtra("photos")
                photoId = getIntExtra("id", 0)
                // level follows the set's type. The browse list is filled only when there is at
                // least one image.
                photos?.apply {
                    level = type
                    findViewById<TextView>(R.id.tv_title).text = name
                    if (images != null && images!!.size > 0) {
                        mAdapter.setNewInstance(images)
                    }
                }
            }
        }
        // tv_right has two roles, chosen by its current text: the batch label enters select mode,
        // and any other text (the select-all label set below) marks every item.
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_right).text.toString().trim() == "批量") {
                findViewById<RecyclerView>(R.id.ry_photo_choose).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.rly_photo).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_left).text = "取消"
                findViewById<TextView>(R.id.tv_left).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_back).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_title).setText("已选择0项")
                findViewById<TextView>(R.id.tv_right).setText("全选")
                findViewById<LinearLayout>(R.id.ly_buttom).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_delete).setVisibility(View.VISIBLE)
                findViewById<RecyclerView>(R.id.ry_photo_choose).adapter = adapter

                // Resets the count and builds a fresh bean for each image, all unchosen, so no
                // earlier selection carries over.
                isSelectorNumber = 0
                paths = ArrayList<MTPhotoAlbumBean>()
                photos!!.images?.let { images ->
                    for (i in 0 until images.size) {
                        val bean = MTPhotoAlbumBean()
                        bean.path = images.get(i)
                        bean.isChoose = false
                        bean.isShowChoose = false
                        paths.add(bean)
                    }
                }
                adapter.setNewInstance(paths)
                // updateItems toggles the item first, so the count follows its new state. For
                // example, choosing three items and then unchoosing one gives 2.
                adapter.setOnItemChildClickListener { madapter, view, position ->
                    if (view.id == R.id.tv_child_choose) {
                        adapter.updateItems(position)
                        if (paths[position].isChoose()) {
                            isSelectorNumber++
                        } else {
                            isSelectorNumber--
                        }
                        findViewById<TextView>(R.id.tv_title).setText("已选择图片" + isSelectorNumber + "张")
                    }
                }
            } else {
                // Select-all sets the count to paths.size, so a following delete takes the
                // whole-set branch.
                isSelectorNumber = paths.size
                findViewById<TextView>(R.id.tv_title).setText("已选择" + isSelectorNumber + "项")
                adapter.updateAllItems(true)
            }
        }
        findViewById<TextView>(R.id.tv_left).setOnClickListener {
            showOld()
        }
        // Delete has two paths. If every item is chosen, the whole set is removed and the screen
        // closes. Otherwise only the chosen images are removed and the screen returns to browse
        // mode.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_delete), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (photos != null) {
                    if (isSelectorNumber == paths.size) {
                        //表示全选当前文档
                        if (level == 0 && fileDaoBean.photoId == photos!!.id) {
                            mViewModel.deleteFile(fileDaoBean, "delete_all")
                            // Each observe call adds another observer tied to this activity's
                            // lifecycle. The key check keeps it from reacting to results of other
                            // operations.
                            mViewModel.keyEventLiveData.observe(this@MTScanComplateActivity) {
                                if (it == "delete_all") {
                                    MmkvUtil.set("isrefresh", true)
                                    finish()
                                }
                            }
                            return
                        }
                        // At level 1, removing the whole set means dropping its child entry and
                        // saving the parent with the shortened JSON list.
                        if (level == 1) {
                            if (childDatas.size > childPositon) {
                                childDatas.removeAt(childPositon)
                                val gs = Gson()
                                fileDaoBean.fileDaoBeans = gs.toJson(childDatas)
                                mViewModel.updateFile(
                                    fileDaoBean,
                                    "delete_iamge"
                                )
                                mViewModel.keyEventLiveData.observe(this@MTScanComplateActivity) {
                                    if (it == "delete_iamge") {
                                        MmkvUtil.set("isrefresh", true)
                                        finish()
                                    }
                                }
                            }
                        } else if (level == 2) {
                            // At level 2, the grandchild is dropped, then the child's list and the
                            // parent's list are each re-serialized, so the change reaches the
                            // top-level bean.
                            if (childTwoDatas.size > childTwoPositon) {
                                val gs = Gson()
                                childTwoDatas.removeAt(childTwoPositon)
                                childDatas.get(childPositon).fileDaoBeans = gs.toJson(childTwoDatas)
                                fileDaoBean.fileDaoBeans = gs.toJson(childDatas)
                                mViewModel.updateFile(
                                    fileDaoBean,
                                    "delete_iamge"
                                )
                                mViewModel.keyEventLiveData.observe(this@MTScanComplateActivity) {
                                    if (it == "delete_iamge") {
                                        MmkvUtil.set("isrefresh", true)
                                        finish()
                                    }
                                }
                            }
                        }
                    } else {
                        //文档level=0
                        if (level == 0) {
                            // Level 0 images are stored as a JSON string list on the top record.
                            // The chosen paths are removed from that list and from photos.images.
                            if (!fileDaoBean.images.isNullOrEmpty()) {
                                val stringType = object : TypeToken<List<String>>() {}.type
                                val gs = Gson()
                                val ilist: MutableList<String> =
                                    gs.fromJson(fileDaoBean.images, stringType)
                                // Walks backwards so that removeAt(i) never shifts an index still
                                // to be visited. For example, images [a,b,c] with b chosen: i=2 is
                                // skipped, i=1 removes b from both lists, giving [a,c], and i=0 is
                                // skipped.
                                for (i in photos!!.images!!.indices.reversed()) {
                                    if (paths[i].isChoose()) {
                                        for (j in ilist.indices.reversed()) {
                                            if (paths[i].getPath()!! == ilist[j]) {
                                                ilist.removeAt(j)
                                                photos!!.images!!.removeAt(i)
                                            }
                                        }
                                    }
                                }
                                // Writes the trimmed list back as JSON; the shared updateFile
                                // below saves it.
                                fileDaoBean.images = gs.toJson(ilist)
                            }
                        } else if (level == 1) {
                            if (childDatas.size > childPositon) {
                                if (!childDatas.get(childPositon).images.isNullOrEmpty()) {
                                    val stringType = object : TypeToken<List<String>>() {}.type
                                    val gs = Gson()
                                    val ilist: MutableList<String> = gs.fromJson(
                                        childDatas.get(childPositon).images, stringType
                                    )
                                    for (i in photos!!.images!!.indices.reversed()) {
                                        if (paths[i].isChoose()) {
                                            for (j in ilist.indices.reversed()) {
                                                if (paths[i].getPath()!! == ilist[j]) {
                                                    ilist.removeAt(j)
                                                    photos!!.images!!.removeAt(i)
                                                }
                                            }
                                        }
                                    }
                                    // The child's trimmed image list is stored, then the parent's
                                    // child list is re-serialized around it.
                                    childDatas.get(childPositon).images = gs.toJson(ilist)
                                    fileDaoBean.fileDaoBeans = gs.toJson(childDatas)
                                }
                            }
                        } else if (level == 2) {
                            if (childTwoDatas.size > childTwoPositon) {
                                if (!childTwoDatas.get(childTwoPositon).images.isNullOrEmpty()) {
                                    val stringType = object : TypeToken<List<String>>() {}.type
                                    val gs = Gson()
                                    val ilist: MutableList<String> = gs.fromJson(
                                        childTwoDatas.get(childTwoPositon).images, stringType
                                    )
                                    for (i in photos!!.images!!.indices.reversed()) {
                                        if (paths[i].isChoose()) {
                                            for (j in ilist.indices.reversed()) {
                                                if (paths[i].getPath()!! == ilist[j]) {
                                                    ilist.removeAt(j)
                                                    photos!!.images!!.removeAt(i)
                                                }
                                            }
                                        }
                                    }
                                    // Trimmed grandchild images are written up through both levels
                                    // of JSON before the shared save.
                                    childTwoDatas.get(childTwoPositon).images = gs.toJson(ilist)
                                    childDatas.get(childPositon).fileDaoBeans =
                                        gs.toJson(childTwoDatas)
                                    fileDaoBean.fileDaoBeans = gs.toJson(childDatas)
                                }
                            }
                        }
                        // Shared save for every level of partial delete. On "delete_iamge" it
                        // returns to browse mode and refreshes mAdapter, whose list is
                        // photos.images and has already been trimmed.
                        mViewModel.updateFile(
                            fileDaoBean,
                            "delete_iamge"
                        )
                        mViewModel.keyEventLiveData.observe(this@MTScanComplateActivity) {
                            if (it == "delete_iamge") {
                                MmkvUtil.set("isrefresh", true)
                                showOld()
                                mAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        })

        // Opens the preview in edit mode with the current set. onActivityResult handles its reply
        // as request 1008 with result 1009.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_edit), object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(
                    Intent(
                        this@MTScanComplateActivity,
                        MTPhotoPreviewActivity::class.java
                    ).putExtra("photos", photos)
                        .putExtra("contentType", contentType).putExtra("cardType", cardType)
                        .putExtra("isEdit", true), 1008
                )
            }
        })

        // Adding is capped at 20 images, and the camera is told how many slots remain: with 17
        // images it receives 3. onActivityResult handles its reply as request 600 with result 601.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_add), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (photos!!.images!!.size < 20) {
                    startActivityForResult(
                        Intent(
                            this@MTScanComplateActivity,
                            MTCameraNewActivity::class.java
                        ).putExtra("contentType", contentType)
                            .putExtra("isagin", 2)
                            .putExtra("isSelectorqNumber", 20 - photos!!.images!!.size)
                            .putExtra("cardType", cardType), 600
                    )
                } else {
                    ToastUtils.showShort("当前已有20张图片，不可继续添加")
                }
            }
        })

        // Builds a new share dialog on every click, named after the set, and hands it this
        // activity as the save listener's target.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_share), object : RxUtils.OnEvent {
            override fun onEventClick() {
                shareDialog = ShareDialogCS(this@MTScanComplateActivity, photos!!.name)
                shareDialog!!.showDialog(supportFragmentManager)
                shareDialog!!.setOnSelectSaveListener(ScanShareSaveListener(this@MTScanComplateActivity))
            }
        })

    }

    /**
     * True only when there are fewer than 20 images and either contentType is 0, or contentType is
     * 1 with cardType among the five listed values. Every other case returns false, including a
     * null cardType.
     */
    private fun isAdd(): Boolean {
        if (contentType == 0) {
            if (photos!!.images!!.size < 20) {
                return true
            }
        } else if (contentType == 1) {
            if (cardType != null) {
                when (cardType) {
                    "卡证", "护照", "户口本", "银行卡", "驾驶证" -> {
                        if (photos!!.images!!.size < 20) {
                            return true
                        }
                    }
                    else -> {
                        return false
                    }
                }
            }
        }
        return false
    }

    /**
     * Shows progress, then loads the record for photoId. A null result means the record no longer
     * exists, so the screen shows a toast and closes.
     */
    override fun initD() {
        showProgressDialog()
        //查询当前文档
        mViewModel.queryFile(photoId)
        mViewModel.currentPhotoDao.observe(this@MTScanComplateActivity) {
            if (it != null) {
                fileDaoBean = it
                // At level 0 the top record itself is the set, so its type and cardType are used
                // directly.
                if (level == 0) {
                    contentType = fileDaoBean.type
                    cardType = fileDaoBean.cardType
                } else if (level == 1) {
                    val type = object : TypeToken<List<FileDaoBean>>() {}.type
                    val gs = Gson()
                    if (!fileDaoBean.fileDaoBeans.isNullOrEmpty()) {
                        childDatas = gs.fromJson(fileDaoBean.fileDaoBeans, type)
                    } else {
                        childDatas = mutableListOf<FileDaoBean>()
                    }
                    // Finds the child saved with this set's time and keeps its index for later
                    // edits. contentType and cardType come from that child.
                    if (childDatas.size > 0) {
                        for (i in childDatas.indices) {
                            // The child is matched by equal time with the set. If no child
                            // matches, childPositon keeps its default of 0 and contentType keeps
                            // its previous value.
                            if (childDatas.get(i).time == photos!!.time) {
                                childPositon = i
                                contentType = childDatas.get(i).type
                                cardType = childDatas.get(i).cardType
                                break
                            }
                        }
                    }
                } else if (level == 2) {
                    val type = object : TypeToken<List<FileDaoBean>>() {}.type
                    val gs = Gson()
                    if (!fileDaoBean.fileDaoBeans.isNullOrEmpty()) {
                        childDatas = gs.fromJson(fileDaoBean.fileDaoBeans, type)
                    } else {
                        childDatas = mutableListOf<FileDaoBean>()
                    }
                    if (childDatas.size > 0) {
                        // The search stops at the child holding this set, so childTwoDatas and
                        // childPositon stay on it.
                        search@ for (i in childDatas.indices) {
                            // Each child's fileDaoBeans is parsed in turn, and its entries are
                            // checked for the set's time.
                            if (!childDatas.get(i).fileDaoBeans.isNullOrEmpty()) {
                                childTwoDatas = gs.fromJson(
                                    childDatas.get(i).fileDaoBeans,
                                    type
                                )
                            }
                            if (childTwoDatas.size > 0) {
                                for (j in childTwoDatas.indices) {
                                    if (childTwoDatas.get(j).time == photos!!.time) {
                                        childTwoPositon = j
                                        childPositon = i
                                        contentType = childTwoDatas.get(j).type
                                        cardType = childTwoDatas.get(j).cardType
                                        break@search
                                    }
                                }
                            }
                        }
                    }
                }
                // The add button's visibility is decided only after contentType and cardType are
                // known, because isAdd depends on them.
                if (isAdd()) {
                    findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                }
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            } else {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                ToastUtils.showShort("当前文件已被删除")
                finish()
            }
        }
    }

    /**
     * Handles replies from the camera (600/601) and the editor (1008/1009). Both paths copy the
     * images, save them at the current level and show progress until the save reports back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val addedPhotos = data.getParcelableExtra<Photo>("photos")
                // New images are appended after the existing ones, and mAdapter sees them at once
                // because it holds this same list.
                photos!!.images!!.addAll(addedPhotos!!.images!!)
                mAdapter.notifyDataSetChanged()
                //同步更新当前数据
                if (photos != null) {
                    showProgressDialog()
                    val images: MutableList<String> = java.util.ArrayList()
                    for (i in photos!!.images!!.indices) {
                        images.add(photos!!.images!![i])
                    }
                    updateDaoImage(images)
                    // Reaching exactly 20 hides the add button, matching the limit in the tv_add
                    // handler.
                    if (images != null && images.size == 20) {
                        findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                    }
                }
            }
            if (requestCode == 1008 && resultCode == 1009 && data != null) {
                val editedPhotos = data.getParcelableExtra<Photo>("photos")

                // A fresh list replaces the images, so the edited order and content fully override
                // the old list before the browse adapter gets it.
                photos!!.images = ArrayList()
                photos!!.images!!.addAll(editedPhotos!!.images!!)
                mAdapter.setNewInstance(photos!!.images)
                //同步更新当前数据
                if (photos != null) {
                    showProgressDialog()
                    val images: MutableList<String> = java.util.ArrayList()
                    for (i in photos!!.images!!.indices) {
                        images.add(photos!!.images!![i])
                    }
                    updateDaoImage(images)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Serializes images into the record at the current level and re-serializes each outer level.
     * When an index is out of range, nothing is saved and updateImagesAction is not called.
     */
    private fun updateDaoImage(images: MutableList<String>) {
        if (level == 0) {
            val gs = Gson()
            fileDaoBean.images = gs.toJson(images)
            updateImagesAction(fileDaoBean)
        } else if (level == 1) {
            if (childDatas.size > childPositon) {
                val gs = Gson()
                childDatas.get(childPositon).images = gs.toJson(images)
                fileDaoBean.fileDaoBeans = gs.toJson(childDatas)
                updateImagesAction(fileDaoBean)
            }
        } else if (level == 2) {
            if (childTwoDatas.size > childTwoPositon && childDatas.size > childPositon) {
                val gs = Gson()
                childTwoDatas.get(childTwoPositon).images = gs.toJson(images)
                childDatas.get(childPositon).fileDaoBeans = gs.toJson(childTwoDatas)
                fileDaoBean.fileDaoBeans = gs.toJson(childDatas)
                updateImagesAction(fileDaoBean)
            }
        }
    }

    /**
     * Saves the bean under the "complate_update_images" key. When that key comes back, it sets the
     * refresh flag, dismisses progress and notifies the batch adapter.
     */
    private fun updateImagesAction(fileDaoBean: FileDaoBean) {
        mViewModel.updateFile(fileDaoBean, "complate_update_images")
        mViewModel.keyEventLiveData.observe(this@MTScanComplateActivity) {
            if (it == "complate_update_images") {
                MmkvUtil.set("isrefresh", true)
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Renames the set at the current level using the same write-up-the-levels pattern. photos.name
     * and the title change only after the "complate_update_name" key comes back.
     */
    fun updateNameDao(content: String) {
        if (level == 0) {
            fileDaoBean.name = content
            mViewModel.updateFile(fileDaoBean, "complate_update_name")
            mViewModel.keyEventLiveData.observe(this@MTScanComplateActivity) {
                if (it == "complate_update_name") {
                    MmkvUtil.set("isrefresh", true)
                    photos!!.name = content
                    findViewById<TextView>(R.id.tv_title).text = content
                }
            }
        } else if (level == 1) {
            if (childDatas.size > childPositon) {
                childDatas.get(childPositon).name = content
                val gs = Gson()
                fileDaoBean.fileDaoBeans = gs.toJson(childDatas)
                mViewModel.updateFile(fileDaoBean, "complate_update_name")
                mViewModel.keyEventLiveData.observe(this@MTScanComplateActivity) {
                    if (it == "complate_update_name") {
                        MmkvUtil.set("isrefresh", true)
                        photos!!.name = content
                        findViewById<TextView>(R.id.tv_title).text = content
                    }
                }
            }
        } else if (level == 2) {
            if (childTwoDatas.size > childTwoPositon && childDatas.size > childPositon) {
                childTwoDatas.get(childTwoPositon).name = content
                val gs = Gson()
                childDatas.get(childPositon).fileDaoBeans = gs.toJson(childTwoDatas)
                fileDaoBean.fileDaoBeans = gs.toJson(childDatas)
                mViewModel.updateFile(
                    fileDaoBean,
                    "complate_update_name"
                )
                mViewModel.keyEventLiveData.observe(this@MTScanComplateActivity) {
                    if (it == "complate_update_name") {
                        MmkvUtil.set("isrefresh", true)
                        photos!!.name = content
                        findViewById<TextView>(R.id.tv_title).text = content
                    }
                }
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.mtactivity_scan_complate_new
    }

    /**
     * Resolved through Koin's getViewModel for this activity.
     */
    override fun initVM(): CameraViewModelMT {
        return getViewModel<CameraViewModelMT>()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
