/*
 * Sets up EGL on the default display in the constructor. It initializes the display, picks one
 * config with 8-bit RGBA that can render OpenGL ES 2 (and can be recorded when the flag is set),
 * and creates an ES 2 context on it. Any step that fails throws RuntimeException. The other
 * methods wrap EGL calls on that display and context: window surfaces are made from the same
 * config, made current with the context, swapped and destroyed, and release tears the whole setup
 * down.
 */
package com.garrerex.chromakey.grafika

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLExt
import android.opengl.EGLSurface

/**
 * An EGL display and an OpenGL ES 2 context, sharing textures with sharedContext.
 * Flag FLAG_RECORDABLE asks for a config whose surfaces a video encoder can take.
 */
class EglCore(sharedContext: EGLContext?, flags: Int) {
    private var display = EGL14.EGL_NO_DISPLAY
    private var context = EGL14.EGL_NO_CONTEXT
    private val config: EGLConfig

    init {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        // The major and minor version are written into slots 0 and 1 of the same array.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw RuntimeException("Unable to initialize EGL14")
        }
        val attributes = mutableListOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        )
        // The infix and binds tighter than !=, so this tests the masked bit; with flags 1 the list
        // gains the pair EGL_RECORDABLE_ANDROID, 1.
        if (flags and FLAG_RECORDABLE != 0) {
            attributes += listOf(EGLExt.EGL_RECORDABLE_ANDROID, 1)
        }
        // EGL_NONE ends the key/value list, so it has to come after the optional pair.
        attributes += EGL14.EGL_NONE
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        // Only one config is asked for, and a call that succeeds but matches nothing leaves count
        // at 0, which is treated as a failure too.
        if (!EGL14.eglChooseConfig(display, attributes.toIntArray(), 0, configs, 0, 1, count, 0) ||
            count[0] == 0
        ) {
            throw RuntimeException("Unable to find an RGBA8888 ES2 EGL config")
        }
        config = configs[0]!!
        context = EGL14.eglCreateContext(
            display,
            config,
            sharedContext ?: EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE),
            0
        )
        // eglCreateContext reports failure by its return value rather than by throwing, so the
        // error code is read here.
        checkEglError("eglCreateContext")
    }

    fun createWindowSurface(surface: Any?): EGLSurface {
        val eglSurface = EGL14.eglCreateWindowSurface(
            display, config, surface, intArrayOf(EGL14.EGL_NONE), 0
        )
        checkEglError("eglCreateWindowSurface")
        return eglSurface ?: throw RuntimeException("Surface was null")
    }

    fun makeCurrent(eglSurface: EGLSurface) {
        // The same surface serves as both draw and read target.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    fun makeNothingCurrent() {
        if (!EGL14.eglMakeCurrent(
                display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT
            )
        ) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    /**
     * The EGL result is returned rather than thrown, so the caller decides what a failed swap
     * means.
     */
    fun swapBuffers(eglSurface: EGLSurface): Boolean = EGL14.eglSwapBuffers(display, eglSurface)

    fun releaseSurface(eglSurface: EGLSurface) {
        EGL14.eglDestroySurface(display, eglSurface)
    }

    /**
     * The context and display are let go; the object can't be used afterwards.
     */
    fun release() {
        // Once the display is reset below, a second release skips the EGL calls.
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroyContext(display, context)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(display)
        }
        display = EGL14.EGL_NO_DISPLAY
        context = EGL14.EGL_NO_CONTEXT
    }

    private fun checkEglError(call: String) {
        val error = EGL14.eglGetError()
        // eglGetError also resets the error to EGL_SUCCESS, so each check sees only errors raised
        // since the previous read.
        if (error != EGL14.EGL_SUCCESS) {
            throw RuntimeException("$call: EGL error 0x${Integer.toHexString(error)}")
        }
    }

    companion object {
        const val FLAG_RECORDABLE = 1
    }
}
