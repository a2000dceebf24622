/*
 * Replaces a ViewStub with a TextureView and makes that view's surface the renderer's output. The
 * new view takes the stub's place in the same parent, at the same index, with the stub's inflated
 * id and layout params. A listener keeps the Surface it wraps around the SurfaceTexture. When the
 * texture first becomes available, and on each size change, the listener makes a fresh wrapper and
 * attaches it to the renderer with the size and the display rotation in degrees. When the texture
 * is destroyed, the listener detaches it and frees both objects on the main thread once the
 * renderer's detach future completes.
 */
package com.garrerex.chromakey

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.core.content.ContextCompat
import com.garrerex.chromakey.model.Size
import com.garrerex.chromakey.util.surface.Surfaces

/**
 * The viewfinder: a TextureView put in the place of a ViewStub, whose surface is the renderer's
 * output for as long as it exists.
 */
object TextureViewRenderSurface {
    fun inflateWith(viewStub: ViewStub, renderer: ChromaKeyRenderer): View {
        val textureView = TextureView(viewStub.context)
        textureView.id = viewStub.inflatedId
        val parent = viewStub.parent as ViewGroup
        val index = parent.indexOfChild(viewStub)
        parent.removeViewInLayout(viewStub)
        parent.addView(textureView, index, viewStub.layoutParams)

        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            private var surface: Surface? = null

            private fun attach(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                // A size change arrives while a Surface is still attached, so the old wrapper is
                // released before a new one is made over the same texture.
                surface?.release()
                val surface = Surface(surfaceTexture)
                this.surface = surface
                // display is null while the view isn't attached to a window, and rotation 0 is
                // used then.
                val rotation = textureView.display?.rotation ?: Surface.ROTATION_0
                renderer.attachOutputSurface(
                    surface,
                    Size(width, height),
                    Surfaces.toSurfaceRotationDegrees(rotation)
                )
            }

            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) =
                attach(texture, width, height)

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) =
                attach(texture, width, height)

            /**
             * The texture is released here only once the renderer has let go of its surface.
             */
            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                val surface = surface
                this.surface = null
                renderer.detachOutputSurface().addListener({
                    surface?.release()
                    texture.release()
                }, ContextCompat.getMainExecutor(textureView.context))
                // Returning false tells TextureView not to release the texture itself, because the
                // listener above does it after the detach.
                return false
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
        }
        return textureView
    }
}
