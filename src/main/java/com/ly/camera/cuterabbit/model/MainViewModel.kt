/*
 * View model for the update check. checkUpdate wraps the version in an MTUpdateRequest and runs
 * mainUpdateCoroutine inside launchUI, with StoreManager as the data source. mainUpdate exposes
 * the backing live data read-only.
 */
package com.ly.camera.cuterabbit.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.camera.vm.core.data.source.StoreManager
import app.feedback.viewmodel.getfeedback.coroutine.mainUpdateCoroutine
import com.ly.camera.cuterabbit.bean.MTUpdateRequest
import com.ly.camera.cuterabbit.model.base.BaseViewModel

class MainViewModel(val dataSource: StoreManager) : BaseViewModel() {
    val _mainUpdate = MutableLiveData<Any?>()
    val mainUpdate: LiveData<Any?> = _mainUpdate

    fun checkUpdate(version: String) = launchUI { mainUpdateCoroutine(MTUpdateRequest(version)) }
}
