/*
 * Shows a camera preview through the legacy Camera API in a surface the caller supplies. play
 * opens a camera with the requested facing and sets a 90 degree display orientation. It turns on
 * continuous focus when supported, asks getSurfaceHandle for a surface that fits the preview size,
 * starts the preview, then waits in awaitCancel. The finally block releases the camera and calls
 * the handle's onRelease on every exit, including early false returns and exceptions.
 */
package com.garrerex.chromakey.renderer.camera.kitkat

import android.hardware.Camera
import com.garrerex.chromakey.model.Size
import com.garrerex.chromakey.renderer.SurfaceHandle
import com.garrerex.chromakey.renderer.camera.CameraSurfaceRenderer
import com.garrerex.chromakey.renderer.camera.CameraType
import com.garrerex.chromakey.util.awaitCancel
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * @see Camera
 */
class CameraKitKatSurfaceRenderer : CameraSurfaceRenderer {
    companion object {
        /**
         * True only when more than one camera is reported; it sits in the companion so it can be
         * read without an instance.
         */
        val hasMultipleCamera: Boolean
            get() = Camera.getNumberOfCameras() > 1
    }

    override val hasMultipleCamera: Boolean
        get() = Companion.hasMultipleCamera

    override suspend fun play(
        getSurfaceHandle: suspend (Size) -> SurfaceHandle?,
        media: CameraType,
    ): Boolean {
        var camera: Camera? = null
        var surfaceHandle: SurfaceHandle? = null
        try {
            camera = getCamera(getCameraId(media.toFacing()))
                ?.also {
                    // Set the correct orientation.
                    it.setDisplayOrientation(90)
                    it.enableContinuousFocus()
                }

            // getCamera gives null when opening failed, so play returns false.
            camera ?: return false
            val previewSize = Size.of(camera.parameters.previewSize)
            surfaceHandle = getSurfaceHandle(previewSize)
            // No surface means no preview; the camera opened above is still released in finally.
            surfaceHandle ?: return false

            camera.setPreviewTexture(surfaceHandle.surfaceTexture)
            camera.startPreview()
            awaitCancel()
            return true
        } finally {
            camera?.release()
            surfaceHandle?.onRelease?.invoke()
        }
    }
}

/**
 * Changes only the focus mode, and only when continuous-picture focus is listed; the change takes
 * effect only once the parameters are assigned back.
 */
internal fun Camera.enableContinuousFocus() {
    val params: Camera.Parameters = parameters
    if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE in params.supportedFocusModes) {
        params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        parameters = params
    }
}

/**
 * Returns the index of the first camera with the given facing. If none matches it falls back to 0,
 * so a device without a front camera opens camera 0 for FRONT.
 */
internal fun getCameraId(
    facing: Int,
): Int {
    val cameraInfo = Camera.CameraInfo()
    val numberOfCameras = Camera.getNumberOfCameras()
    for (i in 0 until numberOfCameras) {
        Camera.getCameraInfo(i, cameraInfo)
        if (cameraInfo.facing == facing) {
            return i
        }
    }
    return 0
}

/**
 * Any exception from open is recorded to Crashlytics and turned into null.
 */
internal fun getCamera(
    cameraId: Int,
): Camera? = try {
    Camera.open(cameraId)
} catch (e: Exception) {
    FirebaseCrashlytics.getInstance().recordException(e)
    null
}

internal fun CameraType.toFacing() = when (this) {
    CameraType.BACK -> Camera.CameraInfo.CAMERA_FACING_BACK
    CameraType.FRONT -> Camera.CameraInfo.CAMERA_FACING_FRONT
}
