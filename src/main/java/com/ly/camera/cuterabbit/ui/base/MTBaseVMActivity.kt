package com.ly.camera.cuterabbit.ui.base

import android.os.Bundle
import com.ly.camera.cuterabbit.model.base.BaseViewModel

/** A screen with a view model: it is created before the views, observed after them. */
abstract class MTBaseVMActivity<VM : BaseViewModel> : MTBaseActivity() {
    lateinit var mViewModel: VM

    abstract fun initVM(): VM
    abstract fun startObserve()

    override fun onCreate(savedInstanceState: Bundle?) {
        mViewModel = initVM()
        super.onCreate(savedInstanceState)
        startObserve()
    }
}
