/*
 * Gets view models through ViewModelProvider, with a factory that asks Koin's global container for
 * the instance. The provider keeps one instance per owner and class, so Koin is asked only when
 * the owner has none yet.
 */
package common.ext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** The owner's view model of that class, built by the Koin definition on first use. */
fun <T : ViewModel> getViewModel(
    owner: ViewModelStoreOwner,
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
): T = ViewModelProvider(owner, object : ViewModelProvider.Factory {
    // The provider only ever asks for clazz.java, so the instance from Koin matches the requested
    // class.
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM =
        GlobalContext.get().get<T>(clazz, qualifier, parameters) as VM
}).get(clazz.java)

/**
 * The shortcut passes no qualifier and no parameters.
 */
inline fun <reified T : ViewModel> ViewModelStoreOwner.createViewModel(): T = getViewModel(this, T::class, null, null)
