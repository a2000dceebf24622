/*
 * Queues recording start and stop requests from any caller and applies them on the rendering
 * thread at the start of each frame. beforeRender drains the queue under the object's lock, runs
 * each command, and makes the encoder's window surface current while recording; the caller then
 * draws and calls afterRender, which swaps that surface and notifies the video encoder. One Holder
 * bundles the muxer, both encoders, an EGL core and the encoder input surface for a single
 * recording, and a non-null holder is what isRecording reports.
 */
package com.garrerex.chromakey

import android.opengl.EGL14
import com.garrerex.chromakey.grafika.EglCore
import com.garrerex.chromakey.grafika.MediaAudioEncoder
import com.garrerex.chromakey.grafika.MediaEncoder
import com.garrerex.chromakey.grafika.MediaMuxerWrapper
import com.garrerex.chromakey.grafika.MediaVideoEncoder
import com.garrerex.chromakey.grafika.WindowSurface
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class ChromaKeyRendererMovieWriter {
    val isRecording: Boolean get() = holder != null

    /**
     * Pending commands, guarded by synchronized(this); they run in the order queued, so a start
     * and a stop queued before one frame both run in that frame.
     */
    private val commands = ArrayList<Command>()

    sealed class Command {
        class StartRecording(val file: File) : Command()

        class StopRecording : Command()

        // Completes with the recording file only when the command takes effect; otherwise it never
        // completes.
        val completableDeferred: CompletableDeferred<File> = CompletableDeferred()
    }

    @Volatile
    private var holder: Holder? = null

    private class Holder(
        val file: File,
        val eglCore: EglCore,
        val muxer: MediaMuxerWrapper,
        val videoEncoder: MediaVideoEncoder,
        val audioEncoder: MediaAudioEncoder,
        val codecInput: WindowSurface,
    ) {
        /**
         * The EGL core is made non-current before release because beforeRender made codecInput
         * current on this context.
         */
        fun release() {
            muxer.stopRecording()
            // Shutdown.
            eglCore.makeNothingCurrent()
            eglCore.release()
            codecInput.release()
        }

        companion object {
            /**
             * Returns null after reporting any exception to Crashlytics. Sizes are rounded down to
             * even values, e.g. 1081x721 becomes 1080x720.
             */
            fun create(
                file: File,
                inputWidth: Int,
                inputHeight: Int,
            ): Holder? {
                var muxer: MediaMuxerWrapper? = null
                var codecInput: WindowSurface? = null
                try {
                    val muxerWrapper = MediaMuxerWrapper(file.path)
                    // Round to a multiple of 2, since some encoders only
                    // support even values.
                    val videoEncoder = MediaVideoEncoder(
                        muxerWrapper,
                        mediaEncoderListener,
                        (inputWidth / 2) * 2,
                        (inputHeight / 2) * 2,
                    )
                    val audioEncoder = MediaAudioEncoder(
                        muxerWrapper,
                        mediaEncoderListener,
                    )
                    // Both encoders are built against the wrapper before it is prepared and
                    // started.
                    muxerWrapper.prepare()
                    muxerWrapper.startRecording()
                    // Only a started muxer gets stopped on failure.
                    muxer = muxerWrapper

                    // Built from the EGL context current on the calling thread, so this must run
                    // on the thread that owns the renderer's context.
                    val eglCore = EglCore(EGL14.eglGetCurrentContext(), EglCore.FLAG_RECORDABLE)
                    // Wraps the video encoder's input surface so GL draws can target it.
                    codecInput = WindowSurface(eglCore, videoEncoder.getSurface(), false)
                    return Holder(file, eglCore, muxerWrapper, videoEncoder, audioEncoder, codecInput)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    muxer?.stopRecording()
                    codecInput?.release()
                }
                return null
            }

            /**
             * No-op listener shared by the encoders of every Holder.
             */
            private val mediaEncoderListener = object : MediaEncoder.MediaEncoderListener {
                override fun onPrepared(encoder: MediaEncoder) {}
                override fun onStopped(encoder: MediaEncoder) {}
                override fun onMuxerStopped() {}
            }
        }
    }

    /**
     * Width and height are used only by a start command. Returns true if any command ran or a
     * recording is active, e.g. an empty queue with no recording gives false.
     */
    fun beforeRender(
        width: Int,
        height: Int,
    ): Boolean {
        var render = false

        // The queue is copied and cleared under the lock so commands run without holding it;
        // anything added meanwhile waits for the next frame.
        val commands = synchronized(this) {
            val commands = commands.toList()
            this.commands.clear()
            commands
        }

        // Run all the commands.
        commands.forEach {
            execCommand(it, width, height)
            // Set even when the command had no effect.
            render = true
        }

        // Set the input surface so that the
        // draw call can be applied.
        holder?.codecInput?.makeCurrent()

        render = render || isRecording
        return render
    }

    /**
     * Does nothing unless recording; otherwise it presents the frame drawn into the encoder
     * surface, then signals the encoder.
     */
    fun afterRender() {
        holder?.let { holder ->
            holder.codecInput.swapBuffers()
            holder.videoEncoder.frameAvailableSoon()
        }
    }

    private fun execCommand(
        command: Command,
        inputWidth: Int,
        inputHeight: Int,
    ) {
        when (command) {
        is Command.StartRecording -> {
            // A start while already recording, or one whose encoders can't be set up, is dropped,
            // and its deferred never completes.
            if (!isRecording) {
                // Null when setup fails, so isRecording stays false and the check below skips
                // completion.
                holder = Holder
                    .create(
                        file = command.file,
                        inputWidth = inputWidth,
                        inputHeight = inputHeight,
                    )
                if (isRecording) command.completableDeferred.complete(command.file)
            }
        }
        is Command.StopRecording -> {
            // A stop with no active recording is dropped and its deferred never completes.
            holder?.let { holder ->
                stopRecordingImmediately()
                command.completableDeferred.complete(holder.file)
            }
        }
    }
    }

    /**
     * Only queues the command; it runs at the next beforeRender.
     */
    fun startRecording(file: File): Deferred<File> {
        val startRecording = Command.StartRecording(file)
        addCommand(startRecording)
        return startRecording.completableDeferred
    }

    fun stopRecording(): Deferred<File> {
        val stopRecording = Command.StopRecording()
        addCommand(stopRecording)
        return stopRecording.completableDeferred
    }

    /**
     * Bypasses the queue and does nothing when not recording; the stop command also uses it.
     */
    fun stopRecordingImmediately() {
        holder?.release()
        holder = null
    }

    private fun addCommand(command: Command) = synchronized(this) {
        commands += command
    }
}
