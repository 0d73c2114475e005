/*
 * Checks that every listed Koin definition of the app resolves to its own class, and that
 * CameraViewModelMT's database calls publish either the new row id or the event key they were
 * given. Each test starts from a fresh database, so inserted rows get ids 1, 2, 3 in order. The
 * tab test checks which function names getFuncationData puts in fileNamesLiveData for each isagin
 * and contentType.
 */
package com.ly.camera.cuterabbit

import app.camera.vm.core.data.source.StoreManager
import app.camera.vm.core.data.source.StoreRepository
import app.camera.vm.coroutine.AppDatabaseHolder
import app.camera.vm.coroutine.deleteFile
import app.camera.vm.coroutine.getFuncationData
import app.camera.vm.coroutine.queryFile
import app.camera.vm.coroutine.queryFileList
import app.feedback.viewmodel.getfeedback.coroutine.datasource.DataSource
import com.docs.db.model.filedao.FileDaoBean
import com.ly.camera.cuterabbit.model.FeedbackViewModel
import com.ly.camera.cuterabbit.model.MainViewModel
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The application's Koin module and CameraViewModelMT's database and tab calls. */
@RunWith(RobolectricTestRunner::class)
class ViewModelTest : TestSupport() {
    private val koin get() = GlobalContext.get()

    @Test
    fun everyDefinitionOfTheAppModuleResolves() {
        for (type in listOf(CameraViewModelMT::class, MainViewModel::class, FeedbackViewModel::class, StoreRepository::class,
                StoreManager::class, AppDatabaseHolder::class, DataSource::class)) {
            // Compares the exact class, so a subclass or proxy handed out for a type fails.
            assertEquals(type, koin.get<Any>(type)::class)
        }
    }

    @Test
    fun databaseCallsPublishTheirEvents() {
        val model = koin.get<CameraViewModelMT>()
        for ((n, event) in listOf("save_id_insert", "complate_insert_flod", "save_tensile_insert").withIndex()) {
            model.insertFile(FileDaoBean().apply { name = event }, event)
            idleUntil { model.insertIdLiveData.value != null }
            // The fresh database hands out ids 1, 2, 3 to these three inserts; these events report
            // the id and leave the key event unset.
            assertEquals(n + 1L, model.insertIdLiveData.value)
            assertNull(model.keyEventLiveData.value)
        }
        // This event publishes its key instead of an id; it stores a fourth row with no name.
        model.insertFile(FileDaoBean(), "dialog_insert")
        idleUntil { model.keyEventLiveData.value == "dialog_insert" }
        assertNull(model.insertIdLiveData.value)

        model.updateFile(FileDaoBean().apply { photoId = 2; name = "改名" }, "save_update")
        idleUntil { model.keyEventLiveData.value == "save_update" }
        model.queryFile(2)
        idleUntil { model.currentPhotoDao.value != null }
        assertEquals("改名", model.currentPhotoDao.value!!.name)
        model.deleteFile(FileDaoBean().apply { photoId = 1 }, "delete_all")
        idleUntil { model.keyEventLiveData.value == "delete_all" }
        model.queryFileList()
        idleUntil { model.photoDaoList.value != null }
        // Row 1 is deleted, leaving row 2 renamed, row 3, and the unnamed row 4 from
        // "dialog_insert", in that order.
        assertEquals(listOf("改名", "save_tensile_insert", null), model.photoDaoList.value!!.map { it.name })
    }

    @Test
    fun funcationDataDependsOnIsaginAndContentType() = runBlocking {
        val model = koin.get<CameraViewModelMT>()
        // isagin 0 gives both tabs even with contentType 2; with isagin 1, contentType 0 and 1
        // each give one tab and 3 gives none.
        for ((isagin, contentType, tabs) in listOf(Triple(0, 2, listOf("拍照识字", "添加水印")), Triple(1, 0, listOf("拍照识字")),
                Triple(1, 1, listOf("添加水印")), Triple(1, 3, listOf()))) {
            model.getFuncationData(isagin, contentType)
            // Read right after the call, so getFuncationData must have set the value before
            // returning.
            assertEquals(tabs, model.fileNamesLiveData.value)
        }
    }
}
