/*
 * Settings screen: it shows the installed version, asks MainViewModel for an update check and
 * sends feedback through a second view model. Both buttons only start requests, and the answers
 * come back through the LiveData observed in startObserve. The base onCreate calls startObserve
 * after initV, so the feedback view model already exists when it is observed.
 */
package com.ly.camera.cuterabbit.ui.mine

import android.os.Bundle
import com.ly.camera.cuterabbit.R
import com.ly.camera.cuterabbit.bean.MTFeedback
import com.ly.camera.cuterabbit.bean.MTUpdateBean
import com.ly.camera.cuterabbit.model.FeedbackViewModel
import com.ly.camera.cuterabbit.model.MainViewModel
import com.ly.camera.cuterabbit.ui.base.MTBaseVMActivity
import com.ly.camera.cuterabbit.util.RxUtils
import com.ly.camera.cuterabbit.util.StatusBarUtil
import com.ly.camera.cuterabbit.util.ToastUtils
import common.ext.createViewModel
import kotlinx.android.synthetic.main.activity_setting.*

/** Settings: the update check and feedback. */
class SettingMTBaseVMActivity : MTBaseVMActivity<MainViewModel>() {
    // This is assigned in initV, which runs before startObserve reads it.
    private lateinit var feedbackViewModel: FeedbackViewModel
    // The version is read from the package manager on first use and shared by the label and the
    // update check.
    private val versionName by lazy { packageManager.getPackageInfo(packageName, 0).versionName }

    override fun setLayoutId(): Int = R.layout.activity_setting

    override fun initVM(): MainViewModel = createViewModel()

    override fun initV(savedInstanceState: Bundle?) {
        feedbackViewModel = createViewModel()
        StatusBarUtil.setPaddingSmart(this, rl_top)
        iv_back.setOnClickListener { finish() }
        tv_version.text = "当前版本 $versionName"
        RxUtils.doubleClick(tv_check_update, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The installed versionName is sent, and any answer arrives through mainUpdate.
                mViewModel.checkUpdate(versionName)
            }
        })
        RxUtils.doubleClick(tv_feedback_send, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The text is trimmed before it is sent; the confirmation comes from
                // feedbackLiveData, not from this call.
                feedbackViewModel.sendFeedback(MTFeedback(et_feedback.text.toString().trim()))
            }
        })
    }

    override fun initD() {
    }

    override fun startObserve() {
        mViewModel.mainUpdate.observe(this) {
            (it as? MTUpdateBean)?.let { update ->
                tv_update_info.text = "发现新版本 ${update.version}\n${update.content}\n${update.url}"
            }
        }
        // Every emission shows the confirmation and empties the input box, whatever value it
        // carries.
        feedbackViewModel.feedbackLiveData.observe(this) {
            ToastUtils.showShort("反馈已提交")
            et_feedback.setText("")
        }
    }
}
