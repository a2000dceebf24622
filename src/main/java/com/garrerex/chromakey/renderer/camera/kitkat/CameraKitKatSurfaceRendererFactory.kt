/*
 * Makes a new KitKat camera renderer on each create call.
 */
package com.garrerex.chromakey.renderer.camera.kitkat

import com.garrerex.chromakey.renderer.Factory
import com.garrerex.chromakey.renderer.camera.CameraSurfaceRenderer

class CameraKitKatSurfaceRendererFactory : Factory<CameraSurfaceRenderer> {
    override fun create(): CameraSurfaceRenderer = CameraKitKatSurfaceRenderer()
}
