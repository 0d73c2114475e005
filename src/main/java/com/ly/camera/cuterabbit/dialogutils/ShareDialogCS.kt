/*
 * Shows a bottom share dialog with PDF and photo tabs. Each tab reveals its own save action, and
 * there is also a "more" action and a title that can be renamed. Every action goes out through
 * OnSelectSaveListener.save with a flag: 0 saves from the PDF tab, 1 saves to the album, 2 means
 * more, and 3 means renamed, carrying the new title. Callers set the listener with
 * setOnSelectSaveListener. initView runs from viewCreated, once getView has a view to search.
 */
package com.ly.camera.cuterabbit.dialogutils

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.ui.translate.CommonDialogMT

class ShareDialogCS(val mContext: Context,
                    var title:String): CommonDialogMT() {
    /**
     * When the listener is null, the save actions only dismiss the dialog and renaming has no
     * effect.
     */
    var listener :OnSelectSaveListener? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_share
    }

    /**
     * All lookups use !!, so each id must be present in dialog_share.
     */
    private fun initView() {
        getView()?.findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            dismiss()
        }
        getView()?.findViewById<TextView>(R.id.tv_title)!!.text = title
        // The tabs are exclusive. Choosing PDF shows tv_save_ben, hides tv_save_album, highlights
        // the PDF tab and resets the photo tab's background. The photo tab does the mirror image
        // of this.
        getView()?.findViewById<TextView>(R.id.tv_pdf)!!.setOnClickListener {
            getView()?.findViewById<TextView>(R.id.tv_save_ben)!!.visibility = View.VISIBLE
            getView()?.findViewById<TextView>(R.id.tv_save_album)!!.visibility = View.GONE
            getView()?.findViewById<TextView>(R.id.tv_pdf)!!.setBackgroundResource(R.drawable.bg_tab_select)
            getView()?.findViewById<TextView>(R.id.tv_photo)!!.setBackgroundColor(resources.getColor(R.color.dialog_bg))
        }
        getView()?.findViewById<TextView>(R.id.tv_photo)!!.setOnClickListener {
            getView()?.findViewById<TextView>(R.id.tv_save_album)!!.visibility = View.VISIBLE
            getView()?.findViewById<TextView>(R.id.tv_save_ben)!!.visibility = View.GONE
            getView()?.findViewById<TextView>(R.id.tv_photo)!!.setBackgroundResource(R.drawable.bg_tab_select)
            getView()?.findViewById<TextView>(R.id.tv_pdf)!!.setBackgroundColor(resources.getColor(R.color.dialog_bg))
        }
        // For flags 0, 1 and 2, the second argument is an empty string. Only flag 3 passes a
        // title.
        getView()?.findViewById<TextView>(R.id.tv_save_ben)!!.setOnClickListener {
            listener?.save(0,"")
            dismiss()
        }
        getView()?.findViewById<TextView>(R.id.tv_save_album)!!.setOnClickListener {
            listener?.save(1,"")
            dismiss()
        }
        getView()?.findViewById<TextView>(R.id.tv_more)!!.setOnClickListener {
            listener?.save(2,"")
            dismiss()
        }
        getView()?.findViewById<TextView>(R.id.tv_title)!!.setOnClickListener {
            // The rename dialog is given the current title, so it opens with the existing name.
            val renameDialog = EditContentDialogMT(requireActivity(),"重命名",
                    "重命名",title)
            renameDialog.setConfirmListen(object : EditContentDialogMT.OnClickListen{
                override fun onClickConfrim(content: String) {
                    // The rename is applied only when a listener is present. Without one, the
                    // entered name is discarded and both the label and title stay as they were.
                    listener?.let {
                        getView()?.findViewById<TextView>(R.id.tv_title)!!.text = content
                        // Storing the new name in title means a later rename starts from it.
                        title = content
                        it.save(3,content)
                    }
                }
            })
            renameDialog.show()

        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle is called in onCreate, before the fragment builds its dialog, so the untitled
        // BottomDialog theme takes effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
    }

    fun setOnSelectSaveListener(listen :OnSelectSaveListener?){
        listener = listen
    }
    interface OnSelectSaveListener{
        fun save(flag:Int,tilte:String)
    }
    /**
     * initView is run here because getView returns null until the fragment's view has been
     * created.
     */
    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       initView()
    }
}
