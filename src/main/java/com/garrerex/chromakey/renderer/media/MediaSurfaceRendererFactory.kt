/*
 * Picks a renderer for a path string by media type: images go to the bitmap renderer, videos to
 * the ExoPlayer renderer. Both sub-factories are built once here and shared by every function that
 * create returns.
 */
package com.garrerex.chromakey.renderer.media

import android.content.Context

import com.garrerex.chromakey.renderer.Factory
import com.garrerex.chromakey.renderer.MediaType
import com.garrerex.chromakey.renderer.SurfaceRenderer
import com.garrerex.chromakey.renderer.media.image.BitmapSurfaceRendererFactory
import com.garrerex.chromakey.renderer.media.video.ExoPlayerSurfaceRendererFactory

class MediaSurfaceRendererFactory(
    context: Context
) : Factory<(type: MediaType) -> SurfaceRenderer<String>> {
    private val bitmapRendererFactory = BitmapSurfaceRendererFactory()
    private val exoPlayerRendererFactory = ExoPlayerSurfaceRendererFactory(context)

    /**
     * Each call of the returned function asks the matching sub-factory's create for a renderer, so
     * callers can pick a renderer again for every item.
     */
    override fun create(): (type: MediaType) -> SurfaceRenderer<String> = { type ->
        when (type) {
            MediaType.IMAGE -> bitmapRendererFactory.create()
            MediaType.VIDEO -> exoPlayerRendererFactory.create()
        }
    }
}
