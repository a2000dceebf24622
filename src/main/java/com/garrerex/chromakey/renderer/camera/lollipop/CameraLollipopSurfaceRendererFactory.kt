/*
 * Builds a new CameraLollipopSurfaceRenderer on every create call, and each one shares the
 * CameraXViewModel passed to this factory's constructor.
 */
package com.garrerex.chromakey.renderer.camera.lollipop

import com.garrerex.chromakey.renderer.Factory
import com.garrerex.chromakey.renderer.camera.CameraSurfaceRenderer
import com.garrerex.chromakey.util.camerax.CameraXViewModel

class CameraLollipopSurfaceRendererFactory(
    private val cameraXViewModel: CameraXViewModel
) : Factory<CameraSurfaceRenderer> {
    override fun create(): CameraSurfaceRenderer =
        CameraLollipopSurfaceRenderer(cameraXViewModel)
}
