/*
 * A single-field text dialog whose title, hint and initial text come from the constructor and can
 * be reset through setContent. init attaches cancel and confirm handlers, then fills the views,
 * with a length limit picked from keywords in the title. On confirm, a trimmed non-empty entry
 * goes to onClickListen. For one title keyword an empty entry is passed on as well.
 */
package com.ly.camera.cuterabbit.dialogutils

import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView

import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.util.RxUtils
import com.ly.camera.cuterabbit.util.ToastUtils

class EditContentDialogMT(context: Context,  title: String, hint: String? = null,
                          content: String? = null): MTBaseDialog(context) {
    private val contentViewId: Int = R.layout.edit_content_dialog_mt
    override fun getContentViewId(): Int {
        return contentViewId
    }
    private var mTitle:String? = title
    private var mHint:String? = hint
    private var mContext:String? = content
    var onClickListen: OnClickListen? = null
    interface OnClickListen{
        fun onClickConfrim(context: String)
    }
    override fun init() {
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {   dismiss() }
        // Without a listener, confirm does nothing. A non-empty trimmed entry dismisses the
        // dialog, calls back, then clears the field so a reused dialog starts blank. An empty
        // entry is handled by title keyword, and titles matching none of the keywords ignore the
        // tap.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_confirm), object :  RxUtils.OnEvent{
            override fun onEventClick() {
                if(onClickListen != null) {
                    //修改名称 不能为空否则可以输入空字符串
                    if (!findViewById<EditText>(R.id.tv_content).text.toString().trim().isNullOrEmpty()) {
                        dismiss()
                        onClickListen!!.onClickConfrim(findViewById<EditText>(R.id.tv_content).text.toString().trim())
                        findViewById<EditText>(R.id.tv_content).setText("")
                    }else if(mTitle!!.contains("新建文件夹")){
                        ToastUtils.showShort("文件夹名称不能为空")
                    }else if(mTitle!!.contains("重命名") ||
                        mTitle!!.contains("文件名")){
                        ToastUtils.showShort("文件名称不能为空")
                    } else if(mTitle!!.contains("添加水印")){
                        dismiss()
                        onClickListen!!.onClickConfrim(findViewById<EditText>(R.id.tv_content).text.toString().trim())
                        findViewById<EditText>(R.id.tv_content).setText("")
                    }
                }
            }
        })
        // Applied last in init, this sets the length filter and fills the views from the
        // constructor values.
        setContent(mTitle, mHint, mContext)
    }

    fun setConfirmListen(onClickListen: OnClickListen){
        this.onClickListen = onClickListen
    }

    /**
     * Null arguments leave the views untouched; a null title also keeps the stored one, while hint
     * and content are still overwritten.
     */
    fun setContent(title: String? = null, hint: String? = null, content: String? = null){
        this.mTitle = title ?: mTitle
        this.mHint = hint
        this.mContext = content
        // The filter is set before the content is written, so the preloaded text falls under the
        // new limit.
        setMaxLeather()
        title?.let { findViewById<TextView>(R.id.tv_title).text = it }
        hint?.let { findViewById<EditText>(R.id.tv_content).hint = it }
        content?.let {
            findViewById<EditText>(R.id.tv_content).setText(it)
            findViewById<EditText>(R.id.tv_content).setSelection(it.length)
        }
    }
    /**
     * Both animation hooks return null; the type Nothing? admits no other value.
     */
    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }
    /**
     * Keywords are checked in order, so a title containing both the first and second keyword gets
     * 30 characters. The second keyword alone gives 8, and any other title 25. Each call replaces
     * the whole filter array rather than adding to it.
     */
    private fun setMaxLeather(){
        when {
            mTitle!!.contains("添加水印") ->{
                findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(30))
            }
            mTitle!!.contains("新建文件夹") ->{
                findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(8))
            }
            else -> {
                findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(25))
            }
        }
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

}
