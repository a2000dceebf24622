/*
 * Maps the four Surface rotation constants to degrees and throws IllegalArgumentException on any
 * other value.
 */
package com.garrerex.chromakey.util.surface

import android.view.Surface

object Surfaces {
    /**
     * Surface.ROTATION_0/90/180/270 in degrees.
     */
    fun toSurfaceRotationDegrees(rotation: Int): Int = when (rotation) {
        Surface.ROTATION_0 -> 0
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> throw IllegalArgumentException("Unknown surface rotation: $rotation")
    }
}
