/*
 * Shows a bottom dialog where the user walks a folder tree up to three levels deep and picks where
 * a document goes, then reports the choice through OnSelectSaveListener. Top-level folders come
 * from the view model's photoDaoList. Each folder's children are stored as a Gson JSON array in
 * its fileDaoBeans string and parsed when the folder is tapped, so one adapter is reused with a
 * new list at each level. The fields level, positon and childPositon hold the current depth and
 * the chosen indexes, and the save, back, new-folder and item-click handlers all read and change
 * them. viewCreated runs initView, which must create the adapter before getTaksList uses it.
 */
package com.ly.camera.cuterabbit.dialogutils

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.camera.vm.coroutine.queryFileList
import com.docs.db.model.filedao.FileDaoBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.adapter.MTFolderAdapter
import com.ly.camera.cuterabbit.ui.camera.MTScanSaveActivity
import com.ly.camera.cuterabbit.ui.translate.CommonDialogMT
import com.ly.camera.cuterabbit.util.RxUtils
import com.ly.camera.cuterabbit.util.ToastUtils
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import java.util.ArrayList

/**
 * Bottom dialog for choosing the folder a document is saved or moved to.
 */
class FileButtomDialogMT(val mContext: Context, var mViewModelMT: CameraViewModelMT, var type: Int = 0) : CommonDialogMT() {

    /**
     * datasAll keeps the whole list last delivered by photoDaoList. datas keeps only the entries
     * whose updateStatus is true, and positon is an index into datas.
     */
    private var datasAll: List<FileDaoBean> = ArrayList()
    private var datas: MutableList<FileDaoBean> = ArrayList()
    /**
     * Holds the full parsed child list of the chosen top-level folder. It is serialized back into
     * that folder's fileDaoBeans when a subfolder is created, so entries with updateStatus false
     * are written back as well.
     */
    private var childDatasAll: MutableList<FileDaoBean> = ArrayList()
    /**
     * Holds the parsed children of the chosen second-level folder, unfiltered. It is filled only
     * on entering level 2 and is passed as it stands to the listener.
     */
    private var childTwoDatasAll: MutableList<FileDaoBean> = ArrayList()
    /**
     * Holds the visible subset of childDatasAll that is shown at level 1; childPositon indexes
     * into this list.
     */
    private var childDatas: MutableList<FileDaoBean> = ArrayList()
    private var adapter: MTFolderAdapter? = null
    /**
     * 0 shows the top-level folders, 1 shows the children of datas[positon], and 2 means a
     * second-level folder is selected and no list is shown.
     */
    private var level: Int = 0
    private var positon: Int = 0
    private var childPositon: Int = 0
    private var progressDialog: ProgressDialogCS? = null


    /**
     * Does nothing unless the host context is MTScanSaveActivity. It replaces photoDaoList with a
     * fresh MutableLiveData before querying and then observes it with the dialog as lifecycle
     * owner. Each delivery appends the visible entries to datas, which is why callers reset datas
     * first. Needs adapter to be non-null.
     */
    fun getTaksList() {
        if (mContext is MTScanSaveActivity) {
            mViewModelMT.photoDaoList = MutableLiveData<List<FileDaoBean>>()
            mViewModelMT.queryFileList()

            mViewModelMT.photoDaoList.observe(this, {
                if (null != it) {
                    datasAll = it
                    for (i in it.indices) {
                        if (it[i].updateStatus) {
                            datas.add(it[i])
                        }
                    }
                    // When no entry is visible, the list is still set, but the RecyclerView and
                    // the empty layout keep whatever visibility they already had.
                    adapter!!.setNewInstance(datas)
                    if (datas.size > 0) {
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                        // The adapter is attached to the RecyclerView only here, so it stays
                        // detached until at least one visible top-level folder arrives.
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.adapter = adapter
                    }
                }
            })
        }
    }

    /**
     * Uses the BottomDialog style with no title bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    /**
     * Wires every handler. The adapter must exist before getTaksList runs, because its observer
     * calls setNewInstance on it.
     */
    private fun initView() {
        datas = ArrayList()
        childDatas = ArrayList()
        view?.findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            dismiss()
        }
        adapter = MTFolderAdapter(mContext)
        getTaksList()
        // type 2 means a move and changes the wording; type 1 stops the save handler from calling
        // the listener.
        if (type == 2) {
            this.view?.findViewById<TextView>(R.id.tv_title)!!.text = "移动至所有文档"
        }

        // An empty name only shows a toast. At level 0 it inserts a new top-level folder row. At
        // level 1 it appends to the chosen folder's JSON child list and updates that row. At level
        // 2 the button is disabled, and this branch has no case for level 2 in any event.
        RxUtils.doubleClick(view?.findViewById<View>(R.id.tv_new_create)!!, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val mDialog = EditContentDialogMT(mContext, "新建文件夹", "新建文件夹")
                mDialog.setConfirmListen(object : EditContentDialogMT.OnClickListen {
                    override fun onClickConfrim(content: String) {
                        if (content.isNullOrEmpty()) {
                            ToastUtils.showShort("文件夹名称不能为空")
                        } else {
                            if (mContext is MTScanSaveActivity) {
                                if (level == 0) {
                                    // A top-level folder gets status 0 and an empty child JSON
                                    // string.
                                    val newData = FileDaoBean()
                                    newData.updateStatus = true
                                    newData.name = content
                                    newData.time = System.currentTimeMillis()
                                    newData.status = 0
                                    newData.fileDaoBeans = ""
                                    showProgressDialog()
                                    // The tag string marks which reply on keyEventLiveData belongs
                                    // to this request. When it arrives, the observer clears datas
                                    // and reloads the list.
                                    mViewModelMT.insertFile(newData, "dialog_insert")
                                    mViewModelMT.keyEventLiveData.observe(this@FileButtomDialogMT, {
                                        if (it == "dialog_insert") {
                                            // datas is reset here because the observer in
                                            // getTaksList appends to it rather than replacing it.
                                            datas = ArrayList<FileDaoBean>()
                                            getTaksList()
                                            view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.VISIBLE
                                            view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                                            progressDialog?.dismiss()
                                        }
                                    })

                                } else if (level == 1) {
                                    // A subfolder gets status 1, and its fileDaoBeans is left
                                    // unset.
                                    val newData = FileDaoBean()
                                    newData.updateStatus = true
                                    newData.name = content
                                    newData.time = System.currentTimeMillis()
                                    newData.status = 1
                                    // The new folder is added to both lists: the visible one
                                    // refreshes on screen and the full one is serialized. For
                                    // example, with children [A visible, B hidden] and a new C,
                                    // childDatas becomes [A, C] and the stored JSON becomes [A, B,
                                    // C].
                                    childDatas.add(newData)
                                    childDatasAll.add(newData)
                                    val gson = Gson()
                                    datas[positon].fileDaoBeans = gson.toJson(childDatasAll)
                                    showProgressDialog()
                                    // Writes the parent row back with its new JSON. The adapter
                                    // already holds childDatas, so the reply only needs
                                    // notifyDataSetChanged.
                                    mViewModelMT.updateFile(datas[positon], "dialog_update")
                                    mViewModelMT.keyEventLiveData.observe(this@FileButtomDialogMT, {
                                        if (it == "dialog_update") {
                                            view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.VISIBLE
                                            view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                                            adapter!!.notifyDataSetChanged()
                                            progressDialog?.dismiss()
                                        }
                                    })
                                }

                            }

                        }

                    }

                })
                mDialog?.show()
            }

        })
        RxUtils.doubleClick(view?.findViewById<View>(R.id.tv_save)!!, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The listener is skipped when type is 1 or when no top-level folder is visible;
                // the dialog is dismissed either way. At level 0, positon still holds the last
                // folder opened, or 0 if none was opened, and photoId is read from that entry.
                if ((type != 1) && datas.size?:0 >= 1) {
                    listener?.save(datas[positon].photoId, datas, level, positon,
                        childPositon, childDatasAll, childTwoDatasAll)
                }
                dismiss()
            }

        })
        // Steps up exactly one level and restores the title, tip labels and list for that level;
        // at level 0 it does nothing. The level 1 check runs before the level 2 check. If the
        // order were reversed, a tap at level 2 would set level to 1 and then fall into the level
        // 1 branch, dropping straight to level 0.
        RxUtils.doubleClick(view?.findViewById<View>(R.id.tv_back_level)!!, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (level == 1) {
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.isEnabled=true
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.setBackgroundResource(R.drawable.bg_button_enable)
                    view?.findViewById<TextView>(R.id.tv_title)!!.text = "文档保存至'所有文档'"
                    view?.findViewById<TextView>(R.id.tv_title_tip)!!.text =""
                    view?.findViewById<TextView>(R.id.tv_title_tip)!!.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_back_level)!!.visibility = View.GONE
                    if (datas.size ?: 0 > 0) {
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                        adapter!!.setNewInstance(datas)
                    } else {
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.VISIBLE
                    }
                    // level is changed only after the view is restored, so the later level 2 check
                    // in this same tap fails.
                    level = 0

                }
                if (level == 2) {
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.isEnabled=true
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.setBackgroundResource(R.drawable.bg_button_enable)
                    view?.findViewById<TextView>(R.id.tv_title)!!.text = "文档保存至'" + datas[positon].name + "'"
                    view?.findViewById<TextView>(R.id.tv_title_tip)!!.text = datas[positon].name.toString()
                    view?.findViewById<TextView>(R.id.tv_title_tip)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_back_level)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_child_title_tip)!!.visibility = View.GONE
                    if (childDatas.size ?: 0 > 0) {
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                        adapter!!.setNewInstance(childDatas)
                    } else {
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.VISIBLE
                    }
                    level = 1
                }

            }

        })
        // A tap does nothing while datas is empty. At level 0 a tap opens a folder. At level 1 a
        // tap selects a subfolder and enters level 2. Any other tap only disables folder creation
        // and shows the empty layout.
        adapter!!.setOnItemClickListener { _, _, position ->
            if (datas.size ?: 0 > 0) {
                if (level == 0) {
                    // positon is an index into datas, the visible top-level list.
                    positon = position
                    level = 1
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.isEnabled=true
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.setBackgroundResource(R.drawable.bg_button_enable)
                    view?.findViewById<TextView>(R.id.tv_title)!!.text = "文档保存至'" + datas[position].name + "'"
                    view?.findViewById<TextView>(R.id.tv_title_tip)!!.text = datas[position].name.toString()
                    view?.findViewById<TextView>(R.id.tv_back_level)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_title_tip)!!.visibility = View.VISIBLE
                    childDatas = ArrayList()
                    childDatasAll = ArrayList()
                    // childDatas keeps only entries with updateStatus true, while childDatasAll
                    // takes the whole parsed list.
                    if (!datas[position].fileDaoBeans.isNullOrEmpty()) {
                        // The TypeToken keeps the generic list type for Gson. This local type
                        // hides the class property type only inside this block.
                        val type = object : TypeToken<List<FileDaoBean?>?>() {}.type
                       val data = Gson().fromJson<MutableList<FileDaoBean>>(datas[position].fileDaoBeans, type)
                        for (i in data!!) {
                            if (i.updateStatus) childDatas.add(i)
                        }
                        // childDatasAll now refers to the parsed list itself, which is the list
                        // the new-folder handler later appends to and serializes.
                        childDatasAll = data
                    }
                    if (childDatas.size ?: 0 > 0) {
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                    } else {
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.VISIBLE
                    }
                    adapter!!.setNewInstance(childDatas)
                } else if (level == 1) {
                    // childPositon is an index into childDatas, not childDatasAll. With children
                    // [A hidden, B visible], tapping row 0 gives childPositon 0, which means B in
                    // childDatas, while childDatasAll[0] is A.
                    childPositon = position
                    level = 2
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.isEnabled=false
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.setBackgroundResource(R.drawable.bg_button_disable)
                    // Here type is the class property, since no local type is in scope. For
                    // example, with type 2, folder Work and subfolder Bills, the title is built
                    // with the move wording and ends with Work>Bills.
                    view?.findViewById<TextView>(R.id.tv_title)!!.text = "文档" + (if (type
              == 2
            ) "移动" else "保存") + "至'" + datas[positon].name + ">" + childDatas[childPositon].name + "'"
                    view?.findViewById<TextView>(R.id.tv_title_tip)!!.text = datas[positon].name.toString()
                    view?.findViewById<TextView>(R.id.tv_child_title_tip)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_child_title_tip)!!.text =
                        childDatas[childPositon].name.toString()
                    view?.findViewById<TextView>(R.id.tv_back_level)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_title_tip)!!.visibility = View.VISIBLE
                    // Level 2 hides both the list and the empty layout. The parsed children are
                    // never displayed and go only into childTwoDatasAll.
                    view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.GONE
                    view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                    childTwoDatasAll = ArrayList()
                    if (!childDatas[childPositon].fileDaoBeans.isNullOrEmpty()) {
                        val type = object : TypeToken<List<FileDaoBean?>?>() {}.type
                        val data = Gson().fromJson<MutableList<FileDaoBean>>(childDatas[childPositon].fileDaoBeans, type)
                        for (i in data!!) {
                            childTwoDatasAll.add(i)
                        }
                    }

                } else {
                    // Taken only for a tap while level is 2.
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.isEnabled=false
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.setBackgroundResource(R.drawable.bg_button_disable)
                    view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.GONE
                    view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.VISIBLE
                }


            }
        }
    }
    /**
     * Creates one ProgressDialogCS on first use and reuses it afterwards. It is shown in
     * childFragmentManager and dismissed by the keyEventLiveData observers.
     */
    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogCS(mContext, 1)
        }
        progressDialog!!.showDialog(childFragmentManager)
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_file_save
    }

    /**
     * When listener is null, a tap on save only dismisses the dialog.
     */
    var listener: OnSelectSaveListener? = null

    // 自定义接口回调
    interface OnSelectSaveListener {
        /**
         * code is taken from the selected top-level folder's photoId. level and the two
         * positions tell the receiver which entries in data and childDataAll are the target.
         */
        fun save(
            code: Int, data: MutableList<FileDaoBean>, level: Int,
            positon: Int, childPositon: Int, childDataAll: MutableList<FileDaoBean>, childTwoDataAll: MutableList<FileDaoBean>
        )
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener?) {
        this.listener = listener
    }

    /**
     * Runs once the dialog's view exists. Every findViewById call in initView depends on that view
     * being present.
     */
    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }


}
