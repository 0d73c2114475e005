package app.camera.vm.coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The IO dispatcher. */
val Dispatchers.鬚鬚鷙貜籲: CoroutineDispatcher
    get() = Dispatchers.IO
