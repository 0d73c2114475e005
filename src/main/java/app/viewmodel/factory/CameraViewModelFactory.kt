/*
 * Builds CameraViewModelMT for Koin by resolving its AppDatabaseHolder from the scope that
 * requests it.
 */
package app.viewmodel.factory

import app.camera.vm.coroutine.AppDatabaseHolder
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin `viewModel` definition that builds [CameraViewModelMT]. */
object CameraViewModelFactory : Function2<Scope, ParametersHolder, CameraViewModelMT> {
    /**
     * Injection parameters are never read, and resolution fails unless an AppDatabaseHolder
     * definition can be reached from this scope.
     */
    override fun invoke(
        adapted: Scope,
        obj: ParametersHolder
    ): CameraViewModelMT =
        CameraViewModelMT(
            adapted.get<AppDatabaseHolder>()
        )
}
