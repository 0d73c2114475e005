package app.viewmodel.factory

import app.camera.vm.core.data.source.StoreManager
import com.ly.camera.cuterabbit.model.MainViewModel
import org.koin.core.definition.Definition

/**
 * Koin builds MainViewModel on demand, resolving StoreManager from the same container.
 */
val MainViewModelInitializer: Definition<MainViewModel> = {
    MainViewModel(
        get<StoreManager>()
    )
}
