/*
 * Picks a camera renderer factory by API level once, at construction, and hands every create call
 * to it. API 21 and above get the Lollipop factory, backed by a CameraXViewModel from the given
 * owner; ViewModelProvider returns the same instance for the same owner. API 19 and 20 get the
 * KitKat factory. Older versions throw IllegalStateException from the constructor.
 */
package com.garrerex.chromakey.renderer.camera

import android.os.Build
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.garrerex.chromakey.renderer.Factory
import com.garrerex.chromakey.renderer.camera.kitkat.CameraKitKatSurfaceRendererFactory
import com.garrerex.chromakey.renderer.camera.lollipop.CameraLollipopSurfaceRendererFactory
import com.garrerex.chromakey.util.camerax.CameraXViewModel

class CameraSurfaceRendererFactory(
    viewModelStoreOwner: ViewModelStoreOwner,
) : Factory<CameraSurfaceRenderer> {
    private val factory: Factory<CameraSurfaceRenderer>

    init {
        factory = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                val cameraXViewModel = ViewModelProvider(viewModelStoreOwner)
                    .get(CameraXViewModel::class.java)
                CameraLollipopSurfaceRendererFactory(cameraXViewModel)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> CameraKitKatSurfaceRendererFactory()
            else -> throw IllegalStateException()
        }
    }

    override fun create(): CameraSurfaceRenderer = factory.create()
}
