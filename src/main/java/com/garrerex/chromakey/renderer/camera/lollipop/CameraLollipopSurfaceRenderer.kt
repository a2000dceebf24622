/*
 * Streams the CameraX camera preview into surfaces that a caller supplies for each resolution.
 * play gets the camera provider and builds a 16:9 Preview. That preview's surface requests are
 * served on a single-thread executor by asking getSurfaceHandle for a handle. The preview is then
 * bound to a private lifecycle owner held in RESUMED. play then stays suspended in awaitCancel; on
 * exit it destroys that lifecycle, shuts down the executor and sets the shared hasReleased flag so
 * later requests are declined.
 */
package com.garrerex.chromakey.renderer.camera.lollipop

import android.util.Log
import android.view.Surface
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.garrerex.chromakey.model.Size
import com.garrerex.chromakey.renderer.SurfaceHandle
import com.garrerex.chromakey.renderer.camera.CameraSurfaceRenderer
import com.garrerex.chromakey.renderer.camera.CameraType
import com.garrerex.chromakey.renderer.camera.kitkat.CameraKitKatSurfaceRenderer
import com.garrerex.chromakey.util.awaitCancel
import com.garrerex.chromakey.util.awaitFirst
import com.garrerex.chromakey.util.camerax.CameraXViewModel
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking

class CameraLollipopSurfaceRenderer(
    private val cameraXViewModel: CameraXViewModel
) : CameraSurfaceRenderer {
    companion object {
        private const val TAG = "CameraLollipopSr"
    }

    override suspend fun play(
        getSurfaceHandle: suspend (size: Size) -> SurfaceHandle?,
        media: CameraType
    ): Boolean {
        var hasReleased = false
        // If the wrapper carries no provider, play logs and returns false before creating any
        // preview or executor.
        val provider = cameraXViewModel.cameraProvider.awaitFirst()
            .provider
            ?: run {
                Log.e(TAG, "Failed to retrieve ProcessCameraProvider!")
                return false
            }
        val preview = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build()
        // Its one thread runs both onSurfaceRequested and the surface-release listener, so the two
        // never overlap.
        val service = Executors.newSingleThreadExecutor()
        preview.setSurfaceProvider(service, object : Preview.SurfaceProvider {
            override fun onSurfaceRequested(request: SurfaceRequest) {
                // Skip processing if we have already been released.
                if (hasReleased) {
                    request.willNotProvideSurface()
                    return
                }

                // Get the surface handle.
                val resolution = request.resolution
                val size = Size.of(resolution)
                // Blocks the single executor thread until the suspending callback returns a handle
                // for this resolution; without one the request is declined.
                val handle = runBlocking { getSurfaceHandle(size) } ?: run {
                    request.willNotProvideSurface()
                    return
                }

                // Provide surface to the request now.
                val surface = Surface(handle.surfaceTexture)
                // CameraX runs this listener once it stops using the surface, which frees the
                // Surface wrapper and notifies the handle through onRelease.
                request.provideSurface(surface, service) {
                    surface.release()
                    handle.onRelease()
                }
            }
        })

        // Invoking the owner moves its lifecycle to the destroyed state.
        val lifecycleOwner = object : LifecycleOwner, () -> Unit {
            private val lifecycleRegistry = LifecycleRegistry(this).apply {
                currentState = Lifecycle.State.RESUMED
            }

            override fun getLifecycle(): Lifecycle = lifecycleRegistry

            override fun invoke() {
                lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
            }
        }
        val cameraSelector = media.toCameraSelector()
        // Because the owner is already RESUMED, the preview starts as soon as it is bound, and
        // destroying the owner later unbinds it.
        provider.bindToLifecycle(
            lifecycleOwner,
            cameraSelector,
            preview
        )
        try {
            awaitCancel()
        } finally {
            // Destroying the lifecycle makes CameraX stop and unbind the preview before the
            // executor is shut down.
            lifecycleOwner()
            service.shutdown()
            hasReleased = true
        }
        // Reached only when awaitCancel returns normally; if it throws, the cleanup still runs and
        // the exception propagates.
        return true
    }

    /**
     * Delegates to CameraKitKatSurfaceRenderer instead of querying CameraX.
     */
    override val hasMultipleCamera: Boolean
        get() = CameraKitKatSurfaceRenderer.hasMultipleCamera
}

/**
 * Maps each CameraType to the CameraX default selector for that lens facing.
 */
internal fun CameraType.toCameraSelector() = when (this) {
    CameraType.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
    CameraType.FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
}
