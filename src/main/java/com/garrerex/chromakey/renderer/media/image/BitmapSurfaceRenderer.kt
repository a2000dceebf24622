/*
 * Decodes an image file, draws it once onto a caller-supplied surface sized to the image, then
 * holds it there. The handle's onRelease runs in the finally block, whether the method returns or
 * throws.
 */
package com.garrerex.chromakey.renderer.media.image

import android.graphics.BitmapFactory
import android.view.Surface

import com.garrerex.chromakey.model.Size
import com.garrerex.chromakey.renderer.SurfaceHandle
import com.garrerex.chromakey.renderer.SurfaceRenderer
import com.garrerex.chromakey.util.awaitCancel

class BitmapSurfaceRenderer : SurfaceRenderer<String> {
    override suspend fun play(
        getSurfaceHandle: suspend (resolution: Size) -> SurfaceHandle?,
        media: String
    ): Boolean {
        // A missing or undecodable file plays nothing.
        val bitmap = BitmapFactory.decodeFile(
            media
        ) ?: return false
        val resolution = Size(
            width = bitmap.width,
            height = bitmap.height
        )
        // The surface is requested only after decoding, so its size matches the bitmap's pixels; a
        // null handle returns false without drawing.
        val surfaceHandle = getSurfaceHandle(resolution) ?: return false
        try {
            val surface = Surface(surfaceHandle.surfaceTexture)
            val canvas = surface.lockCanvas(null)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            surface.unlockCanvasAndPost(canvas)
            // Only this Surface wrapper is released here; the SurfaceTexture stays with the handle
            // until onRelease.
            surface.release()

            // Keep the image on the surface until cancelled.
            awaitCancel()
        } finally {
            surfaceHandle.onRelease()
        }
        return true
    }
}
