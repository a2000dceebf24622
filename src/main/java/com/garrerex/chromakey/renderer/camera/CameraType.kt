/*
 * Which camera to open; toFacing maps each value to a Camera facing constant.
 */
package com.garrerex.chromakey.renderer.camera

enum class CameraType {
    FRONT,
    BACK,
}
