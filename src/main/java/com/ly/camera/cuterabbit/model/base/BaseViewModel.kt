/*
 * Base view model whose launchUI runs a suspend block in viewModelScope, so the coroutine is
 * cancelled when the view model is cleared.
 */
package com.ly.camera.cuterabbit.model.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel(), LifecycleObserver {

    fun launchUI(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch { block() }

}
