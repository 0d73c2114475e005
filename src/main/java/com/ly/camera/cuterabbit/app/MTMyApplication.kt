/*
 * Application entry point. It stores itself and its application context in static fields and then
 * starts Koin with one module. The module declares DataSource, StoreRepository, StoreManager and
 * AppDatabaseHolder as singletons, plus three view model definitions.
 */
package com.ly.camera.cuterabbit.app

import android.app.Application
import android.content.Context
import app.viewmodel.factory.AppDatabaseHolderFactory
import app.viewmodel.factory.CameraViewModelFactory
import app.viewmodel.factory.DataSourceFactory
import app.viewmodel.factory.MainViewModelInitializer
import app.viewmodel.factory.StoreManagerFactory
import app.viewmodel.factory.StoreRepositoryFactory
import com.ly.camera.cuterabbit.model.FeedbackViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class MTMyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // These must be set before anything reads them, because a lateinit field throws if it is
        // read before onCreate has run.
        instance = this
        context = applicationContext
        startKoin {
            androidContext(this@MTMyApplication)
            modules(appModule)
        }
    }

    companion object {
        lateinit var instance: MTMyApplication
        lateinit var context: Context

        val appModule = module {
            // A single definition yields one DataSource per Koin graph, so the three singles below
            // that call get() for it share the same instance.
            single(definition = DataSourceFactory)
            single(definition = StoreRepositoryFactory)
            single(definition = StoreManagerFactory)
            single(definition = AppDatabaseHolderFactory)
            viewModel(definition = CameraViewModelFactory)
            viewModel(definition = MainViewModelInitializer)
            // get() resolves the StoreRepository single by the constructor's parameter type.
            viewModel { FeedbackViewModel(get()) }
        }
    }
}
