/*
 * A renderer that plays a CameraType and reports whether several cameras exist.
 */
package com.garrerex.chromakey.renderer.camera

import com.garrerex.chromakey.renderer.SurfaceRenderer

interface CameraSurfaceRenderer : SurfaceRenderer<CameraType> {
    val hasMultipleCamera: Boolean
}
