package com.garrerex.chromakey.renderer.camera.kitkat

import android.hardware.Camera
import com.garrerex.chromakey.model.Size
import com.garrerex.chromakey.renderer.SurfaceHandle
import com.garrerex.chromakey.renderer.camera.CameraSurfaceRenderer
import com.garrerex.chromakey.renderer.camera.CameraType
import com.garrerex.chromakey.util.awaitCancel

/**
 * @see Camera
 */
class CameraKitKatSurfaceRenderer : CameraSurfaceRenderer {
    companion object {
        val hasMultipleCamera: Boolean
            get() = Camera.getNumberOfCameras() > 1
    }

    override val hasMultipleCamera: Boolean
        get() = Companion.hasMultipleCamera

    /**
     * Returns false if the camera can't be opened or no surface handle is given. Otherwise it
     * previews until cancelled.
     */
    override suspend fun play(
        getSurfaceHandle: suspend (Size) -> SurfaceHandle?,
        media: CameraType,
    ): Boolean {
        var camera: Camera? = null
        var surfaceHandle: SurfaceHandle? = null
        try {
            // This is assigned before any early return, so finally releases the camera on every
            // path.
            camera = getCamera(getCameraId(media.toFacing()))
                ?.also {
                    // Set the correct orientation.
                    it.setDisplayOrientation(90)
                    it.enableContinuousFocus()
                }

            camera ?: return false
            // The preview size is read before asking for the surface, so the surface matches it.
            val s = Size.of(camera.parameters.previewSize)
            surfaceHandle = getSurfaceHandle(s)
            surfaceHandle ?: return false

            camera.setPreviewTexture(surfaceHandle.surfaceTexture)
            camera.startPreview()
            awaitCancel()
            return true
        } finally {
            // Runs on cancellation too, freeing the camera for other users.
            camera?.release()
            surfaceHandle?.onRelease?.invoke()
        }
    }
}
