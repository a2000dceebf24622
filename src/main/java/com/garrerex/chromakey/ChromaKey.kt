/*
 * Declares a chroma-key target's settable mode, rotation and replacement color.
 */
package com.garrerex.chromakey

interface ChromaKey {

    var mode: Int

    var surfaceRotationDegrees: Int

    fun setColorToReplace(color: Int)

}
