package com.garrerex.chromakey.renderer.camera.lollipop

import androidx.camera.core.CameraSelector
import com.garrerex.chromakey.renderer.camera.CameraType

/**
 * Maps each camera type to the CameraX default selector for that lens.
 */
internal fun CameraType.toCameraSelector() = when (this) {
    CameraType.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
    CameraType.FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
}
