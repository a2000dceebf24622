/*
 * Composites a foreground and a background video stream into an output Surface through native
 * OpenGL calls, all run on one shared single-thread executor. Each SurfaceRenderer plays on the
 * main thread and asks for surfaces through a TextureFactoryBridge, which builds a SurfaceTexture
 * on the GL thread. Each new frame is latched on that thread and followed by tryRenderLatest.
 * Changing the mode, rotation or key colour also posts a render. The native context is created
 * lazily and closed in release. Nothing is drawn until attachOutputSurface has set a surface size
 * and the needed textures exist.
 */
package com.garrerex.chromakey

import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.garrerex.chromakey.model.Size
import com.garrerex.chromakey.renderer.SurfaceHandle
import com.garrerex.chromakey.renderer.SurfaceRenderer
import com.garrerex.chromakey.renderer.SurfaceTransformer
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only the executor thread touches nativeContext, surfaceSize and the bridges' textures, which is
 * why the fields below are not synchronized.
 */
class ChromaKeyRenderer : ChromaKey {
    companion object {
        private const val TAG = "ChromaKeyRenderer"

        init {
            // Runs once, when the class is first loaded, so the external functions below are bound
            // before any instance can call them.
            System.loadLibrary("opengl_renderer_jni")
        }

        /**
         * A single process-wide thread shared by every instance, so renders of all renderers are
         * serialized on it and every native call sees the same thread.
         */
        internal val executor: ExecutorService = Executors.newSingleThreadExecutor()

        // See @renderTexture
        private const val SMOOTHING = 0.067257f
        /**
         * Passed unchanged to each renderTexture call as the key's threshold and smoothing.
         */
        private const val THRESHOLD_SENSITIVITY = 0.138938f

        // @renderTexture mode
        const val MODE_NORMAL = 0
        /**
         * In MODE_CHROMA_KEY the background texture must also be ready before anything is drawn;
         * in MODE_NORMAL only the foreground is required.
         */
        const val MODE_CHROMA_KEY = 1
    }

    /**
     * The setter posts a render, so a change shows up even while no new video frame arrives.
     */
    @Volatile
    override var mode: Int = MODE_NORMAL
        set(value) {
            field = value
            postRenderLatest()
        }

    @Volatile
    var color: Int = 0
        private set

    @Volatile
    override var surfaceRotationDegrees: Int = 0
        set(value) {
            field = value
            postRenderLatest()
        }

    /**
     * Non-null only while a window surface is attached, and tryRenderLatest does nothing while it
     * is null.
     */
    var surfaceSize: Size? = null
        private set

    /**
     * Set on the executor at the start of release, so any resetTexture queued after it hands out
     * no new texture.
     */
    private var isReleased: Boolean = false

    /**
     * Coroutines in scope run on the shared executor, so they are ordered with every
     * executor.execute task.
     */
    internal val dispatcher: ExecutorCoroutineDispatcher = executor.asCoroutineDispatcher()

    /**
     * Cancelled in release, which stops every coroutine launched in scope, the player jobs
     * included.
     */
    private val scopeJob: CompletableJob = Job()
    val scope = object : CoroutineScope {
        override val coroutineContext: CoroutineContext
            get() = scopeJob.plus(dispatcher)
    }

    // Normalized RGB of the color to replace
    private val colorToReplace = FloatArray(3)

    /**
     * Holds the outer job from playForeground, which owns the inner player job through
     * playUntilCancelled.
     */
    @Volatile
    internal var foregroundPlayJob: Job? = null

    @Volatile
    internal var backgroundPlayJob: Job? = null

    val movieWriter = ChromaKeyRendererMovieWriter()

    /**
     * Zero means no native context. It is created by getOrCreateNativeContext and reset to zero
     * only in release.
     */
    internal var nativeContext: Long = 0

    /**
     * Each bridge pulls its GL texture name from the native context, one for the foreground and
     * one for the background.
     */
    internal val foregroundTextureFactoryBridge = TextureFactoryBridge(this::getFgTextureName)
    internal val backgroundTextureFactoryBridge = TextureFactoryBridge(this::getBgTextureName)

    private val foregroundTransformer = SurfaceTransformer()
    private val backgroundTransformer = SurfaceTransformer()

    /**
     * Unpacks the RGB bytes and ignores alpha. For example, 0xFF00FF00 becomes [0f, 1f, 0f]. The
     * array is written on the executor, so it never changes mid-render.
     */
    override fun setColorToReplace(color: Int) {
        try {
            executor.execute {
                colorToReplace[0] = (color shr 16 and 0xFF) / 255f
                colorToReplace[1] = (color shr 8 and 0xFF) / 255f
                colorToReplace[2] = (color and 0xFF) / 255f
                tryRenderLatest()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Not synchronized, so it must be called on the executor thread; all of its callers run there.
     */
    private fun getOrCreateNativeContext(): Long {
        if (nativeContext == 0L) nativeContext = initContext()
        return nativeContext
    }

    /**
     * The previous job is cancelled at once, and the new coroutine waits for it to finish, so two
     * players never feed the same bridge together.
     */
    fun <T> playForeground(surfaceRenderer: SurfaceRenderer<T>, media: T) {
        val previous = foregroundPlayJob
        previous?.cancel()
        foregroundPlayJob = scope.launch {
            previous?.cancelAndJoin()

            // play launches in scope rather than as a child of this job, so playUntilCancelled is
            // what links cancelling this job to stopping the player.
            playUntilCancelled(play(surfaceRenderer, foregroundTextureFactoryBridge, media))
        }
    }

    fun stopForeground() {
        // Cancels without waiting, a player not yet started included; the player may still be
        // finishing when this returns.
        foregroundPlayJob?.cancel()

        // Clearing the field leaves a later playForeground with nothing to wait for.
        foregroundPlayJob = null
    }

    fun <T> playBackground(surfaceRenderer: SurfaceRenderer<T>, media: T) {
        val previous = backgroundPlayJob
        previous?.cancel()
        backgroundPlayJob = scope.launch {
            previous?.cancelAndJoin()

            playUntilCancelled(play(surfaceRenderer, backgroundTextureFactoryBridge, media))
        }
    }

    /**
     * Waits for the player, which is stopped (and waited for) when the caller is cancelled.
     */
    private suspend fun playUntilCancelled(player: Job) {
        // join returns when the player ends by itself. If the caller is cancelled, join throws,
        // and the finally block stops the player. NonCancellable is needed there because
        // cancelAndJoin in an already-cancelled coroutine would throw instead of waiting.
        try {
            player.join()
        } finally {
            withContext(NonCancellable) { player.cancelAndJoin() }
        }
    }

    /**
     * Same contract as stopForeground, for the background player.
     */
    fun stopBackground() {
        backgroundPlayJob?.cancel()

        backgroundPlayJob = null
    }

    private fun remember(
        getJob: () -> Job?,
        setJob: (value: Job) -> Unit,
        block: () -> Job
    ) {
        // Waits for the job returned by getJob to finish before block creates and stores its
        // replacement.
        scope.launch {
            getJob()?.cancelAndJoin()
            setJob(block())
        }
    }

    // region Surface Renderer

    internal fun <T> play(
        surfaceRenderer: SurfaceRenderer<T>,
        textureFactoryBridge: TextureFactoryBridge,
        media: T,
    ): Job = scope.launch {
        // The SurfaceRenderer calls this with a size whenever it needs a fresh surface. It returns
        // null after release. The handle's release callback releases the SurfaceTexture.
        val getSurfaceHandleFun: suspend (Size) -> SurfaceHandle? = { size ->
            // Get the surface on the GL thread
            withContext(dispatcher) {
                textureFactoryBridge.resetTexture(size)
                    ?.let {
                        SurfaceHandle(surfaceTexture = it) {
                            it.release()
                        }
                    }
            }
        }
        // Play the video on the main thread
        withContext(Dispatchers.Main) {
            try {
                surfaceRenderer.play(getSurfaceHandleFun, media)
            } catch (exc: Exception) {
                FirebaseCrashlytics.getInstance().recordException(exc)
                // On the JVM coroutine cancellation uses this exception type, so stopping a player
                // is recorded but not logged as a failure. Either way the job completes normally.
                if (exc !is CancellationException) {
                    FirebaseCrashlytics.getInstance().log("Failed to play the renderer!")
                    Log.e(TAG, "Failed to play the renderer!", exc)
                }
            }
        }
    }

    // endregion

    // region Rendering

    private fun postRenderLatest() {
        // Setters may run on any thread, so the render is queued on the executor. An exception
        // thrown while queuing is recorded rather than passed on.
        try {
            executor.execute {
                tryRenderLatest()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Does the scene rendering to the attached surface. This is
     * going to consume your textures so it can be possibly
     * sent to the output surface.
     */
    internal fun tryRenderLatest() {
        // Must run on the executor. It returns quietly when there is no context, no output surface
        // or no ready texture; the next frame or setter tries again.
        val nc = nativeContext
        if (nc == 0L) {
            return
        }

        val size = surfaceSize ?: return
        // Read once, so the background check and both render passes use the same mode even if
        // another thread changes it.
        val mode = mode

        // Get foreground and background surfaces, calculate transform matrices over them
        if (!foregroundTextureFactoryBridge.calculateSurfaceTextureTransformMatrices(
                foregroundTransformer,
                size,
                surfaceRotationDegrees.toFloat()
            )
        ) return // Could not render yet

        // In MODE_NORMAL the background matrices are not recomputed, and whatever
        // backgroundTransformer already holds is passed along.
        if (mode == MODE_CHROMA_KEY) {
            if (!backgroundTextureFactoryBridge.calculateSurfaceTextureTransformMatrices(
                    backgroundTransformer,
                    size,
                    0f
                )
            ) return // Could not render yet
        }

        // The on-screen pass uses true as its last argument, and the movie pass below uses false.
        renderTexture(
            nc,
            mode,
            colorToReplace,
            THRESHOLD_SENSITIVITY,
            SMOOTHING,
            foregroundTransformer.surfaceTransform,
            backgroundTransformer.surfaceTransform,
            foregroundTransformer.textureTransform,
            backgroundTransformer.textureTransform,
            true,
        )

        // Read color at center pixel
        color = getColorAtCenter(nc)

        // Only when the writer wants this frame is the scene drawn a second time. afterRender and
        // bindContext run only on those frames.
        if (movieWriter.beforeRender(size.width, size.height)) {
            // Render the scene again, this time for the movie writer
            renderTexture(
                nc,
                mode,
                colorToReplace,
                THRESHOLD_SENSITIVITY,
                SMOOTHING,
                foregroundTransformer.surfaceTransform,
                backgroundTransformer.surfaceTransform,
                foregroundTransformer.textureTransform,
                backgroundTransformer.textureTransform,
                false,
            )

            // Trigger recorder
            movieWriter.afterRender()

            bindContext(nc)
        }
    }

    // endregion

    fun release() {
        // Players are stopped first so no new surface is requested, then textures are detached,
        // then the scope is cancelled; the native context and its window surface are closed last.
        scope.launch {
            // Set first, so a texture request already queued on the executor gets null instead of
            // a new SurfaceTexture.
            isReleased = true
            // Players are joined before the textures are detached, so no frame listener latches
            // into a cleared texture mid-teardown.
            foregroundPlayJob?.cancelAndJoin()
            backgroundPlayJob?.cancelAndJoin()
            foregroundTextureFactoryBridge.clearTexture()
            backgroundTextureFactoryBridge.clearTexture()
            // This coroutine belongs to the scope too, but cancellation is cooperative, so the
            // steps below still run up to any suspension point that checks for it.
            scopeJob.cancel()
            movieWriter.stopRecordingImmediately()
            // Skipped when no context was ever created.
            if (nativeContext != 0L) {
                clearWindowSurface(nativeContext)
                closeContext(nativeContext)
                nativeContext = 0
            }
        }
    }

    // region Output surface handling

    /**
     * Attaches output surface, for the scene to render into.
     */
    fun attachOutputSurface(
        surface: Surface,
        surfaceSize: Size,
        surfaceRotationDegrees: Int
    ) {
        // Creates the native context if needed. On success the size is stored before the rotation,
        // so the render posted by the rotation setter already sees it; on failure rendering stops.
        try {
            executor.execute {
                val nc = getOrCreateNativeContext()
                if (setWindowSurface(nc, surface)) {
                    this.surfaceSize = surfaceSize
                    this.surfaceRotationDegrees = surfaceRotationDegrees
                } else {
                    this.surfaceSize = null
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Detach current EGL surface.
     */
    fun detachOutputSurface(): ListenableFuture<Void> = CallbackToFutureAdapter.getFuture { completer ->
        try {
            executor.execute {
                val nc = nativeContext
                if (nc != 0L) {
                    clearWindowSurface(nc)
                }
                completer.set(null)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            completer.set(null)
        }
    }

    /**
     * A null surface detaches the window, and clearing surfaceSize makes tryRenderLatest return
     * early.
     */
    internal fun clearWindowSurface(nativeContext: Long) {
        setWindowSurface(nativeContext, null)
        this.surfaceSize = null
    }

    // endregion

    // region Utility functions

    private fun tryExecute(
        ifFailed: () -> Unit = {},
        block: () -> Unit
    ) {
        // ifFailed runs only when queuing the task throws, not when block itself throws.
        try {
            executor.execute {
                block()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            ifFailed()
        }
    }

    // endregion

    inner class TextureFactoryBridge(
        private val getTextureName: (nativeContext: Long) -> Int,
    ) {
        /**
         * The current texture. Frame callbacks from any earlier texture are ignored by comparing
         * against it.
         */
        var texture: SurfaceTexture? = null
        /**
         * Recorded even when resetTexture returns null after release.
         */
        var textureSize: Size? = null

        /**
         * Here the old texture is only detached; releasing it is left to its SurfaceHandle
         * callback.
         */
        fun resetTexture(size: Size): SurfaceTexture? {
            texture?.let { tryDetachFromGLContext(it) }

            this.textureSize = size

            if (isReleased) return null

            val nc = getOrCreateNativeContext()
            val textureName = getTextureName(nc)
            val texture = SurfaceTexture(textureName)
            texture.setDefaultBufferSize(size.width, size.height)
            // The callback can fire on another thread, so the frame is latched and rendered on the
            // executor.
            texture.setOnFrameAvailableListener { frameTexture ->
                tryExecute {
                    // Drops frames from replaced textures and any that arrive after release has
                    // zeroed the context.
                    if (frameTexture == this.texture && nativeContext != 0L) {
                        try {
                            frameTexture.updateTexImage()
                        } catch (e: RuntimeException) {
                            // The texture has been abandoned
                            FirebaseCrashlytics.getInstance()
                                .log("SurfaceTexture may have gotten abandoned!")
                            return@tryExecute
                        }

                        tryRenderLatest()
                    }
                }
            }
            this.texture = texture
            return texture
        }

        /**
         * Called from release so the textures no longer hold the GL context.
         */
        fun clearTexture() {
            texture?.let { tryDetachFromGLContext(it) }
            texture = null
        }

        /**
         * Any failure to detach is logged, not thrown, so teardown carries on.
         */
        private fun tryDetachFromGLContext(surfaceTexture: SurfaceTexture) {
            try {
                surfaceTexture.detachFromGLContext()
            } catch (exc: RuntimeException) {
                // Failed to detach the texture from the current GL
                // context.
                FirebaseCrashlytics.getInstance()
                    .log("SurfaceTexture try Detach From GL Context")
            }
        }

        // Calculate matrices for surface texture to occupy the whole surface area
        fun calculateSurfaceTextureTransformMatrices(
            transformer: SurfaceTransformer,
            surfaceSize: Size,
            surfaceRotationDegrees: Float,
        ): Boolean {
            // Returns false until resetTexture has run, which keeps tryRenderLatest waiting.
            val texture = this.texture ?: return false
            val textureSize = this.textureSize ?: return false
            transformer.calculateSurfaceTextureTransformMatrices(
                texture = texture,
                textureSize = textureSize,
                surfaceSize = surfaceSize,
                surfaceRotationDegrees = surfaceRotationDegrees,
            )
            return true
        }
    }

    // region Native API

    private external fun initContext(): Long

    private external fun closeContext(context: Long)

    /**
     * Returns whether the surface was attached. A null surface detaches the current one.
     */
    private external fun setWindowSurface(context: Long, surface: Surface?): Boolean

    private external fun bindContext(context: Long): Int

    private external fun getFgTextureName(context: Long): Int

    private external fun getBgTextureName(context: Long): Int

    /**
     * Its result is stored in color after each on-screen render.
     */
    private external fun getColorAtCenter(context: Long): Int

    /**
     * Its Boolean result is not used by tryRenderLatest.
     */
    private external fun renderTexture(
        context: Long,
        mode: Int,
        /* Color to replace */
        /* Vec3 */
        colorToReplace: FloatArray,
        thresholdSensitivity: Float,
        smoothing: Float,
        /* Matrices */
        foregroundVertexTransform: FloatArray,
        backgroundVertexTransform: FloatArray,
        foregroundTextureTransform: FloatArray,
        backgroundTextureTransform: FloatArray,
        flush: Boolean,
    ): Boolean

    // endregion
}
