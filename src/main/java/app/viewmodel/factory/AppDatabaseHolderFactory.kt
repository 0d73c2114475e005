package app.viewmodel.factory

import app.camera.vm.coroutine.AppDatabaseHolder
import app.feedback.viewmodel.getfeedback.coroutine.datasource.DataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition that builds [AppDatabaseHolder]. */
object AppDatabaseHolderFactory : Function2<Scope, ParametersHolder, AppDatabaseHolder> {
    /**
     * Needs a DataSource definition in the same Koin graph; injection parameters are never read.
     */
    override fun invoke(
        adapted: Scope,
        obj: ParametersHolder
    ): AppDatabaseHolder =
        AppDatabaseHolder(
            adapted.get<DataSource>()
        )
}
