/*
 * Plain width and height pair, built by the of overloads from either the old camera API's size or
 * android.util.Size.
 */
package com.garrerex.chromakey.model

import android.hardware.Camera

/**
 * Dynamically sized immutable geometric 2D dimens.
 */
data class Size(
    val width: Int,
    val height: Int,
) {
    companion object {
        fun of(size: Camera.Size) = Size(
            width = size.width,
            height = size.height,
        )

        fun of(size: android.util.Size) = Size(
            width = size.width,
            height = size.height,
        )
    }
}
