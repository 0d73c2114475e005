package com.ly.camera.cuterabbit.ui.base

import android.os.Bundle
import com.ly.camera.cuterabbit.model.base.BaseViewModel

/** A screen with a view model: it is created on first use, observed once the views exist. */
abstract class MTBaseVMActivity<VM : BaseViewModel> : MTBaseActivity() {
    val mViewModel: VM by lazy { initVM() }

    abstract fun initVM(): VM
    abstract fun startObserve()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startObserve()
    }
}
