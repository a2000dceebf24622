/*
 * Supplies a new BitmapSurfaceRenderer on every create call; none is reused.
 */
package com.garrerex.chromakey.renderer.media.image

import com.garrerex.chromakey.renderer.Factory
import com.garrerex.chromakey.renderer.SurfaceRenderer

class BitmapSurfaceRendererFactory : Factory<SurfaceRenderer<String>> {
    override fun create(): SurfaceRenderer<String> = BitmapSurfaceRenderer()
}
