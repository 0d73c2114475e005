/*
 * Writes FileDaoBean records through the holder's photo DAO and reports completion through
 * LiveData. Each write method first swaps in new LiveData instances, so observers must attach to
 * the new objects after the call. Three insert key events publish the new row id, and other writes
 * publish the key event string.
 */
package com.ly.camera.cuterabbit.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ly.camera.cuterabbit.bean.MTCardTypeBean
import com.ly.camera.cuterabbit.bean.RedWineResponse
import com.ly.camera.cuterabbit.model.base.BaseViewModel
import app.camera.vm.coroutine.AppDatabaseHolder
import com.docs.db.model.filedao.FileDaoBean
import kotlinx.coroutines.launch

class CameraViewModelMT(val cameraRepository: AppDatabaseHolder) : BaseViewModel() {
    var fileNamesLiveData = MutableLiveData<List<String>>()
    var photoDaoList= MutableLiveData<List<FileDaoBean>>()
    var cardTypeList= MutableLiveData<List<MTCardTypeBean>>()
    var keyEventLiveData = MutableLiveData<String>()
    var insertIdLiveData = MutableLiveData<Long>()
    var currentPhotoDao: MutableLiveData<FileDaoBean> = MutableLiveData()

    val redWineResult = MutableLiveData<RedWineResponse>()
    fun updateFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {
        // Replacing the instance drops observers and any value held by the previous one.
        keyEventLiveData = MutableLiveData<String>()
        viewModelScope.launch {
            cameraRepository.getDatabase().photoDao().update(photoDaoBean)
            // Set only after update returns, so observers see the key only once the write is done.
            keyEventLiveData.value = keyEvent
        }
    }

    fun insertFile(photoDaoBean: FileDaoBean,keyEvent:String)= launchUI {
        keyEventLiveData = MutableLiveData<String>()
        insertIdLiveData = MutableLiveData<Long>()
        viewModelScope.launch {
            // For these three keys only the insert id is published, and keyEventLiveData gets no
            // value.
            if (keyEvent == "save_id_insert" || keyEvent == "complate_insert_flod" || keyEvent == "save_tensile_insert") {
                insertIdLiveData .value = cameraRepository.getDatabase().photoDao().insert(photoDaoBean)
            } else {
                cameraRepository.getDatabase().photoDao().insert(photoDaoBean)
                keyEventLiveData.value = keyEvent
            }

        }
    }

}
