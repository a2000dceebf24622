/*
 * Each create call returns a new ExoPlayerSurfaceRenderer; all instances share only the context
 * passed to this factory.
 */
package com.garrerex.chromakey.renderer.media.video

import android.content.Context
import com.garrerex.chromakey.renderer.Factory
import com.garrerex.chromakey.renderer.SurfaceRenderer

class ExoPlayerSurfaceRendererFactory(
    private val context: Context
) : Factory<SurfaceRenderer<String>> {
    override fun create(): SurfaceRenderer<String> {
        return ExoPlayerSurfaceRenderer(context)
    }
}
