package app.viewmodel.factory

import app.camera.vm.core.data.source.StoreRepository
import app.feedback.viewmodel.getfeedback.coroutine.datasource.DataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition that builds [StoreRepository]. */
object StoreRepositoryFactory : Function2<Scope, ParametersHolder, StoreRepository> {
    /**
     * Ignores injection parameters; resolution fails unless a DataSource definition is reachable
     * from this scope.
     */
    override fun invoke(
        adapted: Scope,
        obj: ParametersHolder
    ): StoreRepository =
        StoreRepository(
            adapted.get<DataSource>()
        )
}
