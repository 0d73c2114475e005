package app.viewmodel.factory

import app.feedback.viewmodel.getfeedback.coroutine.datasource.DataSource as LocalStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition that builds [LocalStore]. */
object DefaultFactory : Function2<Scope, ParametersHolder, LocalStore> {
    /**
     * Needs nothing from the scope; the other factories here resolve LocalStore through Koin.
     */
    override fun invoke(
        @Suppress("UNUSED_PARAMETER") adapted: Scope,
        @Suppress("UNUSED_PARAMETER") obj: ParametersHolder
    ): LocalStore =
        LocalStore()
}
