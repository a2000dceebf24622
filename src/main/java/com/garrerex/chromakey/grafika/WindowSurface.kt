/*
 * Creates its EGL window surface from eglCore as soon as it is built and forwards current and swap
 * calls to eglCore. release destroys the EGL surface and drops the Surface, releasing it only when
 * that was asked for at construction.
 */
package com.garrerex.chromakey.grafika

import android.opengl.EGL14
import android.view.Surface

/**
 * An EGL window surface over an Android Surface; releaseSurface also releases that Surface.
 */
class WindowSurface(
    private val eglCore: EglCore,
    private var surface: Surface?,
    private val releaseSurface: Boolean
) {
    private var eglSurface = eglCore.createWindowSurface(surface)

    fun makeCurrent() {
        eglCore.makeCurrent(eglSurface)
    }

    fun swapBuffers(): Boolean = eglCore.swapBuffers(eglSurface)

    fun release() {
        eglCore.releaseSurface(eglSurface)
        eglSurface = EGL14.EGL_NO_SURFACE
        if (releaseSurface) {
            surface?.release()
        }
        surface = null
    }
}
