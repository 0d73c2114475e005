package app.viewmodel.factory

import app.camera.vm.coroutine.AppDatabaseHolder
import app.feedback.viewmodel.getfeedback.coroutine.datasource.DataSource as LocalStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition that builds [AppDatabaseHolder]. */
object SingleInstanceFactory : Function2<Scope, ParametersHolder, AppDatabaseHolder> {
    /**
     * Needs a LocalStore definition in the same Koin graph; injection parameters are never read.
     */
    override fun invoke(
        adapted: Scope,
        obj: ParametersHolder
    ): AppDatabaseHolder =
        AppDatabaseHolder(
            adapted.get<LocalStore>()
        )
}
