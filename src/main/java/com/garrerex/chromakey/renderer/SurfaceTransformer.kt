/*
 * Builds the two 4x4 matrices used to draw a SurfaceTexture onto a possibly rotated surface. The
 * entry method copies the texture's own transform into textureTransform, then builds
 * surfaceTransform, which rotates and scales one axis so the texture keeps its aspect ratio. Both
 * public arrays are overwritten in place on each call, so they hold the last call's results. The
 * private helpers share tmpVec and the natural-size fields as scratch state, so every call on one
 * instance reuses them.
 */
package com.garrerex.chromakey.renderer

import android.graphics.SurfaceTexture
import android.opengl.Matrix
import com.garrerex.chromakey.model.Size
import kotlin.math.abs

class SurfaceTransformer {
    fun calculateSurfaceTextureTransformMatrices(
        texture: SurfaceTexture,
        textureSize: Size,
        surfaceSize: Size,
        surfaceRotationDegrees: Float,
    ) {
        texture.getTransformMatrix(textureTransform)

        calculateSurfaceTransform(
            textureSize = textureSize,
            surfaceSize = surfaceSize,
            surfaceRotationDegrees = surfaceRotationDegrees,
        )
    }

    val textureTransform = FloatArray(16)

    private var tmpNaturalTextureWidth = 0f
    private var tmpNaturalTextureHeight = 0f

    val surfaceTransform = FloatArray(16)

    private val tmpVec = FloatArray(8)

    /**
     * Gets the texture's size after its own transform by multiplying the direction vectors (0,h)
     * and (w,0) with w=0, so translation is dropped. It then sums the absolute x and y parts. A
     * 640x480 texture whose transform swaps axes gives 480 wide and 640 high.
     */
    private fun calculateInputDimensions(textureSize: Size) {
        tmpNaturalTextureWidth = 0f
        tmpNaturalTextureHeight = 0f

        tmpVec[0] = 0f
        tmpVec[1] = textureSize.height.toFloat()
        tmpVec[2] = 0f
        tmpVec[3] = 0f
        // Reads tmpVec[0..3] and writes tmpVec[4..7], so input and output never overlap.
        Matrix.multiplyMV(tmpVec, 4, textureTransform, 0, tmpVec, 0)
        tmpNaturalTextureWidth += abs(tmpVec[4])
        tmpNaturalTextureHeight += abs(tmpVec[5])

        tmpVec[0] = textureSize.width.toFloat()
        tmpVec[1] = 0f
        tmpVec[2] = 0f
        tmpVec[3] = 0f
        Matrix.multiplyMV(tmpVec, 4, textureTransform, 0, tmpVec, 0)
        tmpNaturalTextureWidth += abs(tmpVec[4])
        tmpNaturalTextureHeight += abs(tmpVec[5])
    }

    private fun calculateSurfaceTransform(
        textureSize: Size,
        surfaceSize: Size,
        surfaceRotationDegrees: Float,
    ) {
        calculateInputDimensions(textureSize)

        val rotateDegrees = -surfaceRotationDegrees
        Matrix.setRotateM(surfaceTransform, 0, rotateDegrees, 0f, 0f, 1f)

        // tmpVec[2] and tmpVec[3] are still 0 from calculateInputDimensions, so the surface size
        // is also rotated as a direction.
        tmpVec[0] = surfaceSize.width.toFloat()
        tmpVec[1] = surfaceSize.height.toFloat()
        Matrix.multiplyMV(tmpVec, 4, surfaceTransform, 0, tmpVec, 0)
        val surfaceWidth = abs(tmpVec[4])
        val surfaceHeight = abs(tmpVec[5])
        val widthRatio = tmpNaturalTextureWidth / surfaceWidth
        val heightRatio = tmpNaturalTextureHeight / surfaceHeight
        Matrix.setIdentityM(surfaceTransform, 0)
        // Compares aspect ratios by cross-multiplying instead of dividing. Take a 1920x1080
        // texture on an unrotated 1080x1080 surface: widthRatio is 1.78 and heightRatio is 1. The
        // texture is wider, so x is scaled by 1/1.78, about 0.56.
        if (tmpNaturalTextureWidth * surfaceHeight > tmpNaturalTextureHeight * surfaceWidth) {
            Matrix.scaleM(surfaceTransform, 0, heightRatio / widthRatio, 1f, 1f)
        } else {
            Matrix.scaleM(surfaceTransform, 0, 1f, widthRatio / heightRatio, 1f)
        }
        // rotateM post-multiplies, so a vector is rotated first and then scaled.
        Matrix.rotateM(surfaceTransform, 0, rotateDegrees, 0f, 0f, 1f)
    }
}
