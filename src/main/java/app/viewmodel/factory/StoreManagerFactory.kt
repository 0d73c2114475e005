package app.viewmodel.factory

import app.camera.vm.core.data.source.StoreManager
import app.feedback.viewmodel.getfeedback.coroutine.datasource.DataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition that builds [StoreManager]. */
object StoreManagerFactory : Function2<Scope, ParametersHolder, StoreManager> {
    /**
     * Same DataSource dependency as StoreRepository; parameters supplied at injection are
     * discarded.
     */
    override fun invoke(
        adapted: Scope,
        obj: ParametersHolder
    ): StoreManager =
        StoreManager(
            adapted.get<DataSource>()
        )
}
