/*
 * Connects a FragmentActivity to a ChromaKeyRenderer and drives it from UI calls and lifecycle
 * events. The renderer draws into a viewfinder inflated from the given stub. A display listener
 * keeps its surface rotation in step with the screen, and the listener is registered on create and
 * removed on destroy, when the renderer is also released. Once the activity is created, the camera
 * is played as the foreground, provided camera and audio permissions are held. Background media
 * and the calibration flag together pick the render mode. Recording start and stop run in
 * main-thread coroutines and do nothing if the recording state would not change.
 */
package com.garrerex.chromakey

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewStub

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope

import com.garrerex.chromakey.renderer.MediaType
import com.garrerex.chromakey.renderer.camera.CameraSurfaceRenderer
import com.garrerex.chromakey.renderer.camera.CameraSurfaceRendererFactory
import com.garrerex.chromakey.renderer.camera.CameraType
import com.garrerex.chromakey.renderer.media.MediaSurfaceRendererFactory
import com.garrerex.chromakey.util.surface.Surfaces

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChromaKeyActivityBridge(
    private val activity: FragmentActivity,
    private val viewColor: View,
    viewFinderStub: ViewStub
) {
    companion object {
        private fun chooseViewFinder(
            viewFinderStub: ViewStub,
            renderer: ChromaKeyRenderer
        ): View {
            return TextureViewRenderSurface.inflateWith(viewFinderStub, renderer)
        }
    }

    /**
     * Flag indicating whether the background is enabled.
     */
    private var isBackgroundEnabled: Boolean = false

    /**
     * The setter recomputes the render mode, so turning calibration on or off takes effect at
     * once.
     */
    var isCalibrationModeEnabled: Boolean = false
        set(value) {
            field = value
            updateRenderMode()
        }

    private val renderer: ChromaKeyRenderer = ChromaKeyRenderer()

    val viewFinder: View = chooseViewFinder(viewFinderStub, renderer)

    val isRecording: Boolean
        get() = renderer.movieWriter.isRecording

    val hasSwitchCameraFeature: Boolean
        get() = cameraSurfaceRenderer.hasMultipleCamera

    //
    // Observers
    //

    private val displayObserver = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        // Events for other displays are ignored, as is every event while the viewfinder is not
        // attached to a display.
        override fun onDisplayChanged(displayId: Int) {
            val display = viewFinder.display
            if (display == null || display.displayId != displayId) {
                return
            }
            // The renderer gets the display rotation converted to degrees.
            renderer.surfaceRotationDegrees =
                    Surfaces.toSurfaceRotationDegrees(display.rotation)
        }
    }

    private val lifecycleObserver = object : LifecycleObserver {
        // Lazy, so the system service is looked up on the first lifecycle callback rather than
        // during construction.
        private val displayManager by lazy {
            ContextCompat.getSystemService(activity, DisplayManager::class.java)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreate() {
            // Callbacks are posted on the main looper, so onDisplayChanged reads
            // viewFinder.display on the main thread.
            displayManager?.registerDisplayListener(
                displayObserver,
                Handler(Looper.getMainLooper())
            )
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            displayManager?.unregisterDisplayListener(displayObserver)
            // The listener is removed before the renderer is released, so no rotation update
            // reaches a released renderer.
            renderer.release()
        }
    }

    init {
        activity.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Renders the camera preview as the foreground.
     */
    private val cameraSurfaceRenderer: CameraSurfaceRenderer = CameraSurfaceRendererFactory(activity).create()

    /**
     * A factory of renderers for the background media.
     */
    private val mediaSurfaceRendererFactory: MediaSurfaceRendererFactory =
        MediaSurfaceRendererFactory(activity.applicationContext)

    /**
     * Current camera type.
     */
    private var cameraType: CameraType = CameraType.BACK

    /**
     * This block comes after the cameraSurfaceRenderer and cameraType initializers, which
     * updateCamera reads.
     */
    init {
        activity.lifecycleScope.launchWhenCreated {
            updateCamera()
        }
    }

    /**
     * Reapplies the renderer's current color, which also repaints the viewColor swatch to match.
     */
    fun updateColorToReplace() {
        setColorToReplace(renderer.color)
    }

    /**
     * Keeps the renderer's key color and the color swatch view in step.
     */
    fun setColorToReplace(color: Int) {
        renderer.setColorToReplace(color)
        viewColor.setBackgroundColor(color)
    }

    /**
     * onRecordingStarted runs on the main thread, only after the writer's start result has been
     * awaited, and it is skipped entirely if a recording is already running.
     */
    fun startRecording(file: File, onRecordingStarted: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            if (renderer.movieWriter.isRecording) {
                return@launch
            }

            val result = renderer.movieWriter.startRecording(file)
            result.await()

            onRecordingStarted()
        }
    }

    /**
     * The callback receives the file produced by the writer. It is skipped if nothing is
     * recording.
     */
    fun stopRecording(onRecordingStopped: suspend (File) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            if (!renderer.movieWriter.isRecording) {
                return@launch
            }

            val result = renderer.movieWriter.stopRecording()
            val file = result.await()

            // Waits a fixed one second after the stop result arrives, before the file is handed to
            // the callback.
            delay(1000L)

            onRecordingStopped(file)
        }
    }

    fun toggleCamera() {
        cameraType = when (cameraType) {
            CameraType.BACK -> CameraType.FRONT
            CameraType.FRONT -> CameraType.BACK
        }
        updateCamera()
    }

    /**
     * Without both permissions, this returns silently. It must be called again once they are
     * granted, or no camera plays.
     */
    fun updateCamera() {
        if (!hasCameraPermission() || !hasRecordAudioPermission()) {
            return
        }

        renderer.playForeground(cameraSurfaceRenderer, cameraType)
    }

    private fun hasCameraPermission(): Boolean {
        return hasPermission(Manifest.permission.CAMERA)
    }

    private fun hasRecordAudioPermission(): Boolean {
        return hasPermission(Manifest.permission.RECORD_AUDIO)
    }

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager
            .PERMISSION_GRANTED

    fun setBackground(mediaType: MediaType, media: String) {
        // The flag is set before updateRenderMode runs, so the new background switches the mode to
        // chroma key unless calibration is on.
        isBackgroundEnabled = true

        // Create media surface renderer for existing media.
        val mediaSurfaceRenderer = mediaSurfaceRendererFactory
            .create()(mediaType)
        renderer.playBackground(mediaSurfaceRenderer, media)

        updateRenderMode()
    }

    fun clearBackground() {
        isBackgroundEnabled = false

        // Stop displaying the background.
        renderer.stopBackground()
        updateRenderMode()
    }

    private fun updateRenderMode() {
        // Chroma keying applies only with a background and no calibration. For example, a
        // background set with calibration on gives MODE_NORMAL.
        val mode = if (isBackgroundEnabled && !isCalibrationModeEnabled) {
            ChromaKeyRenderer.MODE_CHROMA_KEY
        } else {
            ChromaKeyRenderer.MODE_NORMAL
        }
        renderer.mode = mode
    }
}
