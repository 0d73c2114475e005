package com.ly.camera.cuterabbit.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.common.reporting.ErrorReporter
import app.rpc.callback.LoadingView
import com.ly.camera.cuterabbit.ui.home.MTDiaFragment
import com.ly.camera.cuterabbit.util.ToastUtils

/**
 * Sets the layout, then runs initV and initD. It is also the loading view and error reporter that
 * a RequestCallback is built on.
 */
abstract class MTBaseActivity : AppCompatActivity(), LoadingView, ErrorReporter {
    private val loadingDialog by lazy { MTDiaFragment.newInstance() }

    abstract fun setLayoutId(): Int
    abstract fun initV(savedInstanceState: Bundle?)
    abstract fun initD()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initV(savedInstanceState)
        initD()
    }

    fun showLoading(messageId: Int) = loadingDialog.show(supportFragmentManager, messageId)

    override fun hideLoading() = loadingDialog.dismiss()

    override fun reportError(caught: Throwable) = ToastUtils.showShort(caught.message ?: caught.toString())
}
