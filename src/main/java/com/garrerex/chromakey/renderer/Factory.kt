/*
 * Generic producer of renderers; its companion builds one image and one video factory per context
 * and returns a function mapping each MediaType to a renderer from the matching factory.
 */
package com.garrerex.chromakey.renderer

import android.content.Context
import com.garrerex.chromakey.renderer.media.image.BitmapSurfaceRendererFactory
import com.garrerex.chromakey.renderer.media.video.ExoPlayerSurfaceRendererFactory

interface Factory<T> {
    companion object {
        operator fun invoke(context: Context): (MediaType) -> SurfaceRenderer<String> {
            val imageFactory = BitmapSurfaceRendererFactory()
            val videoFactory = ExoPlayerSurfaceRendererFactory(
                context = context,
            )

            return { type ->
                val factory = when (type) {
                    MediaType.IMAGE -> imageFactory
                    MediaType.VIDEO -> videoFactory
                }
                // Each call creates a new renderer, while both factories are shared across calls.
                factory.create()
            }
        }
    }

    fun create(): T
}
