package com.camera.vm.request.ocr

import app.camera.vm.coroutine.redWine
import com.ly.camera.cuterabbit.vm.CameraViewModelMT
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope

/** The red wine request with the token and the image, run in the view model's scope. */
class TokenBodyRequest(
    private val viewModel: CameraViewModelMT,
    private val token: String,
    private val body: Map<String, String>
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.redWine(token, HashMap(body))
}
