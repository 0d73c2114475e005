/*
 * Shows a finished scan (its title, first page and page count) and lets the user rename it, pick a
 * destination folder, save the pages to the gallery, share them as images or as one PDF, or
 * complete the save into the document store. The destination picked in FileButtomDialogMT is kept
 * in datas, level, positon, childPositon and the child lists. toComplate reads those fields to
 * either insert a new FileDaoBean or rewrite a parent's JSON-encoded fileDaoBeans and update it.
 * Both paths go through CameraViewModelMT, and toNext reacts to its LiveData by closing the
 * progress dialog, setting the "isrefresh" flag, opening MTScanComplateActivity and finishing.
 */
package com.ly.camera.cuterabbit.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import com.docs.db.model.filedao.FileDaoBean
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.dao.Photo
import com.ly.camera.cuterabbit.dialogutils.EditContentDialogMT
import com.ly.camera.cuterabbit.dialogutils.FileButtomDialogMT
import com.ly.camera.cuterabbit.dialogutils.PermissionsTipDialogMT
import com.ly.camera.cuterabbit.dialogutils.ProgressDialogCS
import com.ly.camera.cuterabbit.ui.base.MTBaseVMActivity
import com.ly.camera.cuterabbit.ui.translate.MTCommonTipDialog
import com.ly.camera.cuterabbit.ui.zsscan.CSShareFileScan
import com.ly.camera.cuterabbit.util.FileUtils
import com.ly.camera.cuterabbit.util.MmkvUtil
import com.ly.camera.cuterabbit.util.RxUtils
import com.ly.camera.cuterabbit.util.StatusBarUtil
import com.ly.camera.cuterabbit.util.ToastUtils
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import com.tbruyelle.rxpermissions2.RxPermissions
import common.ext.getViewModel
import common.ext.saveImage
import java.io.File
import java.util.ArrayList

class MTScanSaveActivity : MTBaseVMActivity<CameraViewModelMT>() {
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setLayoutId(): Int {
        return R.layout.mt_activity_save
    }
    /**
     * A new instance is built on each tap of the save-index label, so this holds only the latest
     * picker.
     */
    var fileButtomDialog: FileButtomDialogMT? = null
    var commonTipDialog: MTCommonTipDialog? = null
    /**
     * Set to true by toComplate before it writes anything; toNext only navigates away once this is
     * true.
     */
    var isComplate=false
    /**
     * The scan being saved, read from the "photos" extra. Most handlers use images!!, so these
     * paths expect a non-null page list.
     */
    var photos: Photo?=null
    override fun initD() {

    }

    /**
     * Reads the scan from the intent, fills the header, and wires the rename, destination,
     * gallery, share, PDF and complete actions.
     */
    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_bottom_save_top)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showBackTip()
        }
        if (intent != null) {
            photos = intent.getParcelableExtra("photos")
            // contentType defaults to 0 when the extra is missing and is copied onto every
            // FileDaoBean built later. cardType may be null, and it is stored as an empty string
            // in that case.
            contentType = intent.getIntExtra("contentType", 0)
            cardType = intent.getStringExtra("cardType")
            photos?.let { photos->
                findViewById<TextView>(R.id.tv_title).text = photos.name
                // The preview loads images[0], so at least one page is expected here.
                Glide.with(this).load(photos.images!![0]).into(findViewById<ImageView>(R.id.iv_photo))
                findViewById<TextView>(R.id.tv_photo_number).text = photos.images!!.size.toString() + ""
            }
        }



        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            // The dialog is created once with the name current at that moment. The confirm
            // listener is set again on every tap.
            if (editContentDialog == null) {
                editContentDialog = EditContentDialogMT(this, "重命名", "重命名", photos!!.name)
            }
            editContentDialog!!.setConfirmListen(object : EditContentDialogMT.OnClickListen {
                override fun onClickConfrim(content: String) {
                    // An empty entry is ignored, so the name is never cleared.
                    if (content.isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_title).text = content
                        photos?.name = content
                    }
                }
            })
            editContentDialog!!.show()
        }
        findViewById<TextView>(R.id.tv_save_index).setOnClickListener {
            fileButtomDialog = FileButtomDialogMT(this, mViewModel)
            fileButtomDialog!!.showNow(supportFragmentManager, "fileButtomDialog")
            fileButtomDialog!!.setOnSelectSaveListener(object : FileButtomDialogMT.OnSelectSaveListener {
                // Copies the picker's selection into the activity fields that toComplate reads
                // later. It then labels the destination by depth: level 0 uses a fixed label,
                // level 1 uses the folder name, and deeper levels use the selected child name.
                override fun save(id: Int, mdatas: MutableList<FileDaoBean>, level: Int, positon: Int, childPositon: Int, mchildDatasAll: MutableList<FileDaoBean>, mchildTwoDatasAll: MutableList<FileDaoBean>) {
                    insertedId=id
                    datas=mdatas
                    this@MTScanSaveActivity.level=level
                    this@MTScanSaveActivity.positon=positon
                    this@MTScanSaveActivity.childPositon=childPositon
                    this@MTScanSaveActivity.childDatasAll=mchildDatasAll
                    this@MTScanSaveActivity.childTwoDatasAll=mchildTwoDatasAll
                    if (this@MTScanSaveActivity.level == 0) {
                        findViewById<TextView>(R.id.tv_save_index).text = "文档首页"
                    } else if (this@MTScanSaveActivity.level == 1) {
                        findViewById<TextView>(R.id.tv_save_index).text = datas[positon].name.toString()
                    } else {
                        // If the folder has no stored children, the label stays unchanged and
                        // childDatas keeps whatever it held before.
                        if (!datas[positon].fileDaoBeans.isNullOrEmpty()) {
                            val type = object : TypeToken<List<FileDaoBean>>() {
                            }.type
                            val fileDaoBeans = Gson().fromJson<List<FileDaoBean>>(this@MTScanSaveActivity.datas[positon].fileDaoBeans, type)
                            // childDatas is rebuilt from the JSON list and keeps only entries
                            // whose updateStatus is true. childPositon indexes into this filtered
                            // list, both here and in toComplate level 2.
                            this@MTScanSaveActivity.childDatas.clear()

                            if (fileDaoBeans.isNotEmpty()) {
                                for (i in fileDaoBeans.indices) {
                                    if (fileDaoBeans[i].updateStatus) {
                                        this@MTScanSaveActivity.childDatas.add(fileDaoBeans[i])
                                    }
                                }
                            }
                            findViewById<TextView>(R.id.tv_save_index).text = this@MTScanSaveActivity.childDatas[childPositon].name.toString()
                        }
                    }
                }
            })

        }
        RxUtils.doubleClick(findViewById(R.id.tv_save_album), object : RxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestStoragePermission(1)
            }
        })
        RxUtils.doubleClick(findViewById(R.id.tv_share_photo), object : RxUtils.OnEvent {
            override fun onEventClick() {
                photos?.let { photos ->
                    if (photos.images!!.size==1){
                        val filePath = photos.images!![0]
                        CSShareFileScan.openFileByApp(this@MTScanSaveActivity, File(filePath))
                    }else{
                        val filePaths=ArrayList<File>()
                        for (i in photos.images!!.indices) {
                            filePaths.add(File(photos.images!![i]))
                        }
                        CSShareFileScan.openFileByApp(this@MTScanSaveActivity,filePaths)
                    }
                }

            }
        })
        RxUtils.doubleClick(findViewById(R.id.tv_share_pdf), object : RxUtils.OnEvent {
            override fun onEventClick() {
                photos?.let { photos ->
                    val rootDir =  FileUtils.getRootPath().path + "/" + resources.getString(com.umeng.umzid.R.string.app_name)
                    val file = File(rootDir+"/"+System.currentTimeMillis() + ".pdf")
                    if (dialog==null){
                        dialog= ProgressDialogCS(this@MTScanSaveActivity)
                    }
                    dialog!!.showDialog(supportFragmentManager)
                    // Every page is written to the same PDF path, and progress counts pages from 0
                    // up to images.size.
                    updateProgress(0)
                    var number=0
                    for (i in photos.images!!.indices) {
                        number++
                        updateProgress(number)
                        CSShareFileScan.imageToPDF(photos.images!![i],file.absolutePath)
                    }
                    // After the loop, number equals the page count, so this branch runs each time.
                    // With zero pages the dialog is dismissed at once, and the PDF is opened only
                    // if imageToPDF actually created the file.
                    if (number==this@MTScanSaveActivity.photos!!.images!!.size){
                        dialog?.dismiss()
                        if (file.exists()){
                            CSShareFileScan.openPdfByApp(this@MTScanSaveActivity,file)
                        }
                    }
                }
            }
        })
        RxUtils.doubleClick(findViewById(R.id.tv_complate), object : RxUtils.OnEvent {
            @SuppressLint("SuspiciousIndentation")
            override fun onEventClick() {
                // showView runs only while isLoad is false.
                if (!isLoad)
                showView()
            }
        })
    }

    /**
     * One progress dialog is created lazily and reused by the PDF export and by toComplate.
     * updateProgress reads it to decide whether to draw.
     */
    private var dialog: ProgressDialogCS?=null

    override fun initVM(): CameraViewModelMT {
        return getViewModel(this, CameraViewModelMT::class, null, null)
    }
    var permissionDialog: PermissionsTipDialogMT?=null

    @SuppressLint("CheckResult")
    private fun checkAndRequestStoragePermission(type: Int) {
        val rxPermission = RxPermissions(this)
        // requestEachCombined emits one combined result, which is granted only when every
        // permission in storagePermissions is granted. A refusal with a rationale and a permanent
        // refusal both show the same settings prompt.
        rxPermission.requestEachCombined(*storagePermissions).subscribe { permission ->
            if (permission.granted) {
                // Only type 1 triggers an action. Any other value just asks for the permissions.
                if (type == 1){
                    saveAlbum()
                }

            } else if (permission.shouldShowRequestPermissionRationale) {
                showWaringDialog()
            } else {//权限被禁用
                showWaringDialog()
            }
        }
    }

    /**
     * Each page is copied as a PNG named by the current time in milliseconds and its index into the
     * app folder.
     * The folder is created on first use, then each copy is written into a new MediaStore image
     * (by name and type; MediaStore takes no file path) and a media scan is broadcast.
     */
    private fun saveAlbum() {
        if (photos != null) {
            val path = FileUtils.getRootPath().path + "/" + resources.getString(com.umeng.umzid.R.string.app_name)// 保存的路径
            updateProgress(0)
            // updateProgress is called with 1..n here, but this method never shows the dialog, so
            // progress is drawn only if the dialog is already open.
            for (i in photos!!.images!!.indices) {
                updateProgress(i+1)
                if(!File(path).exists()){
                    File(path).mkdirs()
                }
                val desFilePath= File(path,System.currentTimeMillis().toString()+"_"+i+".png")
                saveImage(photos!!.images!![i],desFilePath.absolutePath)
                val values=ContentValues()
                values.put(MediaStore.Images.Media.DISPLAY_NAME,desFilePath.name)
                values.put(MediaStore.Images.Media.MIME_TYPE,"image/png")
                // insert returns the new gallery row's Uri, and the png copy's bytes are then
                // streamed into it. A null Uri or stream throws at the !!.
                val uri=contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values)!!
                contentResolver.openOutputStream(uri)!!.use { desFilePath.inputStream().use { input -> input.copyTo(it) } }
                // The scan broadcast points at the copy in the app folder, not at the MediaStore
                // entry.
                sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://"+desFilePath.absolutePath)))

            }
            ToastUtils.showShort("保存成功")

        }
    }
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    private fun showWaringDialog() {
        if (permissionDialog == null) {
            // The dialog is built once and reused. Its listener is replaced on each call.
            permissionDialog = PermissionsTipDialogMT(this, 2)
        }
        permissionDialog!!.setOnSelectButtonListener(object : PermissionsTipDialogMT.OnSelectQuitListener{
            override fun sure() {
                permissionDialog!!.dismiss()
                val localIntent = Intent()
                // Confirming opens this app's system details page, where the user can grant the
                // storage permissions by hand.
                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                val uri = Uri.fromParts("package", packageName, null)
                localIntent.data = uri
                startActivityForResult(localIntent, 799)
            }

        })

        permissionDialog!!.show()
    }

    var cardType: String?=null
    var contentType=0
    /**
     * Both the toolbar back icon and the system back button end up here and simply finish.
     */
    private fun showBackTip() {
        finish()
    }

    override fun onBackPressed() {
        showBackTip()
    }

    var isLoad=false
    private fun showView() {
        toComplate()
    }
    /**
     * Top-level entries from the picker. It stays empty when no destination was picked, and
     * toComplate then inserts at the top level.
     */
    var datas: MutableList<FileDaoBean> = ArrayList<FileDaoBean>()
    var childDatas=ArrayList<FileDaoBean>()
    /**
     * The picker's full child list for the chosen folder, including entries whose updateStatus is
     * false. It may be null, in which case level 1 falls back to childDatas.
     */
    var childDatasAll:MutableList<FileDaoBean>?=ArrayList<FileDaoBean>()
    var childTwoDatasAll: MutableList<FileDaoBean> = ArrayList<FileDaoBean>()
    var level=0
    var positon=0
    var childPositon=0


    /**
     * Shows the progress dialog and builds a FileDaoBean whose status matches the chosen depth (0,
     * 1 or 2). Its images field is the page paths as JSON, and each page advances the progress.
     * For a 3-page scan, progress moves from 0 to 1, 2 and 3.
     */
    private fun toComplate(){
        if (dialog==null){
            dialog= ProgressDialogCS(this)
        }
        dialog!!.showDialog(supportFragmentManager)
        updateProgress(0)
        isComplate=true

        if (datas.size>0){

            if (level==0){//添加到顶层
                // Level 0 stores the scan as its own top-level record through insertFile.
                insertFile()
            }else if(level==1){//添加到文件夹 追加fileDataBeans
                val fileDataBean = FileDaoBean()
                fileDataBean.updateStatus=false
                fileDataBean.name=photos!!.name
                fileDataBean.time=System.currentTimeMillis()
                photos!!.time=fileDataBean.time!!
                fileDataBean.status=1
                photos!!.type=1
                fileDataBean.type=contentType
                fileDataBean.cardType=cardType ?: ""
                val urlList=ArrayList<String>()
                for (i in  photos!!.images!!.indices){
                    urlList.add(photos!!.images!![i])
                    updateProgress(i+1)

                }
                // images stores the page paths as a JSON array, for example ["a.jpg","b.jpg"] for
                // a two-page scan.
                fileDataBean.images= Gson().toJson(urlList)

                // Level 1 appends the new entry to the folder's child list, writes the whole list
                // back into datas[positon].fileDaoBeans as JSON, and updates that parent row.
                childDatas.add(fileDataBean)
                childDatasAll?.add(fileDataBean)
                datas[positon].fileDaoBeans=Gson().toJson(childDatasAll?:childDatas)
                updateFile(datas[positon])
            }else if(level==2){//添加到内层文档 追加fileDataBeans
                val fileDataBean = FileDaoBean()
                fileDataBean.updateStatus=false
                fileDataBean.name=photos!!.name
                fileDataBean.time=System.currentTimeMillis()
                photos!!.time=fileDataBean.time!!
                fileDataBean.status=2
                photos!!.type=2
                fileDataBean.type=contentType
                fileDataBean.cardType=cardType ?: ""
                val urlList=ArrayList<String>()
                for (i in  photos!!.images!!.indices){
                    urlList.add(photos!!.images!![i])
                    updateProgress(i+1)
                }

                fileDataBean.images= Gson().toJson(urlList)

                val type = object : TypeToken<List<FileDaoBean>>() {
                }.type
                var fileDaoBeans: MutableList<FileDaoBean> = ArrayList<FileDaoBean>()
                // Level 2 nests the entry one layer deeper. It decodes the selected child's own
                // fileDaoBeans (or starts an empty list), appends the entry, and writes the JSON
                // back onto that child.
                if (!childDatas[childPositon].fileDaoBeans.isNullOrEmpty()){
                    fileDaoBeans = Gson().fromJson<MutableList<FileDaoBean>>(childDatas[childPositon].fileDaoBeans, type)
                }

                fileDaoBeans.add(fileDataBean)
                childDatas[childPositon].fileDaoBeans=Gson().toJson(fileDaoBeans)

                // childDatas, which holds the updateStatus-true entries, is extended with every
                // updateStatus-false entry from childDatasAll. That combined list becomes the
                // parent's fileDaoBeans before the update.
                childDatasAll?.let {
                    for (i in 0..it.size-1){
                        if (!it[i].updateStatus)
                            childDatas.add(it[i])
                    }
                }
                datas[positon].fileDaoBeans=Gson().toJson(childDatas)
                updateFile(datas[positon])
            }

        }else{
            insertFile()
        }
    }
    /**
     * Builds the top-level record: status 0, with photos.type set to 0 and photos.time set to the
     * same timestamp as the record.
     */
    private fun insertFile(){
        val fileDataBean = FileDaoBean()
        fileDataBean.updateStatus=false
        fileDataBean.name=photos!!.name
        fileDataBean.time=System.currentTimeMillis()
        photos!!.time=fileDataBean.time!!
        photos!!.type=0
        fileDataBean.status=0
        fileDataBean.type=contentType
        fileDataBean.cardType=cardType ?: ""

        val urlList=ArrayList<String>()
        for (i in  photos!!.images!!.indices){
            urlList.add(photos!!.images!![i])
            updateProgress(i+1)
        }
        fileDataBean.images= Gson().toJson(urlList)

        insertFile(fileDataBean)
    }
    private var insertedId: Int=0

    private var editContentDialog: EditContentDialogMT?=null
    /**
     * The key passed to the view model is also passed to toNext, so only the observer for that
     * operation acts.
     */
    private fun insertFile(fileDataBean: FileDaoBean){
        mViewModel.insertFile(fileDataBean,"save_id_insert")
        toNext("save_id_insert")
    }
    private fun updateFile(fileDataBean: FileDaoBean){
        mViewModel.updateFile(fileDataBean,"save_update")
        toNext("save_update")
    }
    /**
     * Registers lifecycle-bound observers on both LiveData streams. Each one checks keyEvent and
     * ignores the result of the other operation.
     */
    private fun toNext(keyEvent: String) {
        mViewModel.keyEventLiveData.observe(this) {
            if (keyEvent=="save_update"){
                MmkvUtil.set("isrefresh",true)
                // isComplate is set before the insert or update starts, since a fast one can
                // publish its result before this observer is attached.
                dialog?.dismiss()
                if (isComplate){
                    // When contentType is 5, the completion screen is skipped, but the activity
                    // still finishes.
                    if (contentType!=5)
                        startActivity(Intent(this, MTScanComplateActivity::class.java).
                        putExtra("id",insertedId).putExtra("photos", photos))
                    finish()
                }
            }
        }
        mViewModel.insertIdLiveData.observe(this) {
            if (keyEvent=="save_id_insert"){
                // The inserted row id is kept as an Int and copied onto photos.
                // MTScanComplateActivity receives it both as the "id" extra and inside photos.
                insertedId=it.toInt()
                photos?.id=insertedId
                MmkvUtil.set("isrefresh",true)
                dialog?.dismiss()
                if (isComplate){
                    if (contentType!=5)
                        startActivity(Intent(this, MTScanComplateActivity::class.java).
                        putExtra("id",insertedId).putExtra("photos", photos))
                    finish()
                }

            }
        }

    }

    override fun startObserve() {
    }

    /**
     * Posts to the UI thread, so the loops in toComplate and the share handlers can call this
     * directly. It updates only while the dialog is showing, and the total is always the current
     * page count.
     */
    private fun updateProgress(position: Int) {

        runOnUiThread {
            if (dialog!=null&&dialog!!.getDialog()!=null&&dialog!!.getDialog()!!.isShowing)
                dialog!!.updateProgress(position,photos!!.images!!.size)

        }
    }

}
