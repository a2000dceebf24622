package com.garrerex.chromakey.renderer

import com.garrerex.chromakey.model.Size
import java.io.IOException

/**
 * The renderer passes its texture size to getSurfaceHandle and draws into the returned surface.
 */
interface SurfaceRenderer<T> {
    /**
     * Asks client to initialize a drawing process on the given
     * surface texture.
     */
    @Throws(IOException::class)
    suspend fun play(
        getSurfaceHandle: suspend (
            textureSize: Size,
        ) -> SurfaceHandle?,
        media: T,
    ): Boolean
}
