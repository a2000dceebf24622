@file:JvmName("CameraKitKatSurfaceRendererKt")

package com.garrerex.chromakey.renderer.camera.kitkat

import android.hardware.Camera
import com.garrerex.chromakey.renderer.camera.CameraType
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal fun Camera.enableContinuousFocus() {
    val params: Camera.Parameters = parameters
    // Focus is left unchanged when the mode isn't supported.
    if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE in params.supportedFocusModes) {
        params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        // Changes to params take effect only once written back.
        parameters = params
    }
}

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
    // Falls back to camera 0 when no camera has this facing, even when there are no cameras.
    return 0
}

internal fun getCamera(
    cameraId: Int,
): Camera? = try {
    Camera.open(cameraId)
} catch (e: Exception) {
    FirebaseCrashlytics.getInstance().recordException(e)
    null
}

internal fun CameraType.toFacing(
) = when (this) {
    CameraType.BACK -> Camera.CameraInfo.CAMERA_FACING_BACK
    CameraType.FRONT -> Camera.CameraInfo.CAMERA_FACING_FRONT
}
