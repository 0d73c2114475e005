package app.viewmodel.factory

import app.feedback.viewmodel.getfeedback.coroutine.datasource.DataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition that builds [DataSource]. */
object DataSourceFactory : Function2<Scope, ParametersHolder, DataSource> {
    /**
     * Needs nothing from the scope; the other factories here resolve DataSource through Koin.
     */
    override fun invoke(
        @Suppress("UNUSED_PARAMETER") adapted: Scope,
        @Suppress("UNUSED_PARAMETER") obj: ParametersHolder
    ): DataSource =
        DataSource()
}
