/*
 * Shows a progress dialog built on CommonDialogMT, whose visible widgets depend on type. Type 0
 * keeps the layout's defaults. Type 1 shows only the circular spinner, with no counter or close
 * button. Types 2 and 3 show the spinner, the bar and a tip line on the dialog_bg background. The
 * view is set up in viewCreated. After that, callers push values through updateProgress.
 */
package com.ly.camera.cuterabbit.dialogutils

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.ui.translate.CommonDialogMT

class ProgressDialogCS(var tcontext: Context,
                          var type:Int = 0): CommonDialogMT() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_progress
    }
    /**
     * The method sets max before progress because ProgressBar clamps progress to the current max.
     * For example, progress 150 with max 200 shows "150/200" instead of being cut down to an
     * older, smaller max.
     */
    fun updateProgress(progress:Int,max:Int){
        // If the view does not exist yet, or the layout has no scan_progressbar, the call does
        // nothing.
        if (getView()?.findViewById<View>(R.id.scan_progressbar)!=null) {
            getView()?.findViewById<ProgressBar>(R.id.scan_progressbar)!!.max = max
            getView()?.findViewById<ProgressBar>(R.id.scan_progressbar)!!.progress = progress
            // The counter text is updated even in types 2 and 3, where the counter is hidden.
            getView()?.findViewById<TextView>(R.id.tv_current_progress)!!.text = "$progress/$max"
        }
    }
    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every lookup here uses !!, so each referenced id must exist in dialog_progress or the
        // dialog throws while it is being built.
        getView()?.findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            dismiss()
        }
        // Type 0, and any value not listed, skips both branches and keeps the layout's visibility.
        if (type == 1){
            getView()?.findViewById<ProgressBar>(R.id.progressBar_cirle)!!.visibility = View.VISIBLE
            getView()?.findViewById<ProgressBar>(R.id.scan_progressbar)!!.visibility = View.GONE
            getView()?.findViewById<TextView>(R.id.tv_current_progress)!!.visibility = View.GONE
            getView()?.findViewById<ImageView>(R.id.iv_close)!!.visibility = View.GONE
        }
        else if (type == 2 ||type ==3){
            getView()?.findViewById<ProgressBar>(R.id.progressBar_cirle)!!.visibility = View.VISIBLE
            getView()?.findViewById<ProgressBar>(R.id.scan_progressbar)!!.visibility = View.VISIBLE
            getView()?.findViewById<TextView>(R.id.tv_current_progress)!!.visibility = View.GONE
            getView()?.findViewById<ImageView>(R.id.iv_close)!!.visibility = View.GONE
            getView()?.findViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
            getView()?.findViewById<TextView>(R.id.tv_tip)!!.visibility = View.VISIBLE
            // Only type 3 replaces the tip with the format-conversion message. Type 2 keeps the
            // layout's tip text.
            if (type == 3){
                getView()?.findViewById<TextView>(R.id.tv_tip)!!.setText("图片格式转化中..")
            }
            // The colour is read through the constructor's context, not the fragment's.
            getView()?.findViewById<LinearLayout>(R.id.ly_content)!!.setBackgroundColor(tcontext.resources.getColor(
                    R.color.dialog_bg))
        }
    }
    /**
     * 设置宽度屏幕比例.0-1
     */
    override fun setWidthScale(): Float {
        // The dialog spans 80% of the screen width.
        return 0.8f
    }
}
