package com.garrerex.chromakey.renderer

import android.graphics.SurfaceTexture

/**
 * Allows client to draw on the underlying
 * output of the player.
 */
data class SurfaceHandle(
    val surfaceTexture: SurfaceTexture,
    val onRelease: () -> Unit = {},
)
