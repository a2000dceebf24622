package com.garrerex.chromakey.renderer

import android.graphics.SurfaceTexture

/**
 * Allows client to draw on the underlying
 * output of the player.
 */
data class SurfaceHolder(
    val surfaceTexture: SurfaceTexture,
    val onRelease: (SurfaceTexture) -> Unit = {},
)
