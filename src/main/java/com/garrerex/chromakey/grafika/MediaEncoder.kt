/*
 * Base of the recording encoders. Each instance registers with the muxer and starts its own thread
 * in the constructor, which blocks until that thread is running. Other threads signal that thread
 * through a shared lock and flags: startRecording turns capture on, frameAvailableSoon counts
 * pending drains, and stopRecording asks for the end. The thread moves codec output into the muxer
 * once per request. On stop it drains, signals end of input, drains again, and releases the codec
 * and its share of the muxer. Subclasses create mediaCodec in prepare and feed it either through
 * encode or through an input surface.
 */
package com.garrerex.chromakey.grafika

import android.media.MediaCodec
import android.util.Log
import java.nio.ByteBuffer

/**
 * One encoder of a recording. A thread of its own drains the codec into the muxer whenever
 * frameAvailableSoon is called, and finishes the stream once stopRecording is.
 */
abstract class MediaEncoder(
    protected val muxer: MediaMuxerWrapper,
    protected val listener: MediaEncoderListener
) : Runnable {

    interface MediaEncoderListener {
        fun onPrepared(encoder: MediaEncoder)

        fun onStopped(encoder: MediaEncoder)

        fun onMuxerStopped()
    }

    /**
     * Guards requestDrain and the start and stop handshakes; every wait and notify on this object
     * happens inside a synchronized block on it.
     */
    protected val lock = Object()

    @Volatile
    protected var isCapturing = false

    @Volatile
    protected var requestStop = false
    /**
     * Pending drain requests: each pass of the thread's loop consumes one, so three
     * frameAvailableSoon calls lead to three drains.
     */
    private var requestDrain = 0
    /**
     * Set once end of stream has been queued; from then on drain keeps polling instead of giving
     * up after five empty tries.
     */
    private var isEndOfStream = false
    private var muxerStarted = false
    private var trackIndex = -1
    /**
     * The last time stamp written, which is the floor for presentationTimeUs.
     */
    private var lastPresentationTimeUs = 0L
    private val bufferInfo = MediaCodec.BufferInfo()
    protected var mediaCodec: MediaCodec? = null

    init {
        muxer.addEncoder(this)
        synchronized(lock) {
            // wait releases the lock, so run can enter its first block only once this thread is
            // waiting, and its notify then wakes the constructor.
            Thread(this, javaClass.simpleName).start()
            lock.wait()
        }
    }

    abstract fun prepare()

    open fun startRecording() {
        synchronized(lock) {
            isCapturing = true
            requestStop = false
            lock.notifyAll()
        }
    }

    open fun stopRecording() {
        synchronized(lock) {
            // A repeated call, or a call before startRecording, does nothing.
            if (!isCapturing || requestStop) return
            requestStop = true
            lock.notifyAll()
        }
    }

    /**
     * Tells the encoder thread that output is coming, so it drains the codec.
     */
    fun frameAvailableSoon(): Boolean {
        synchronized(lock) {
            if (!isCapturing || requestStop) return false
            requestDrain++
            lock.notifyAll()
        }
        return true
    }

    override fun run() {
        synchronized(lock) {
            requestStop = false
            requestDrain = 0
            lock.notify()
        }
        while (true) {
            val stop: Boolean
            val drain: Boolean
            synchronized(lock) {
                // The flags are copied under the lock and the codec work runs outside it, so
                // frameAvailableSoon callers aren't blocked while a drain runs.
                stop = requestStop
                drain = requestDrain > 0
                if (drain) requestDrain--
            }
            if (stop) {
                // The first drain empties pending output, the signal ends input, and the second
                // drain runs until the codec emits its end-of-stream buffer.
                drain()
                signalEndOfInputStream()
                drain()
                release()
                break
            }
            if (drain) {
                drain()
            } else {
                // Sleeps until startRecording, stopRecording or frameAvailableSoon notifies.
                synchronized(lock) { lock.wait() }
            }
        }
        synchronized(lock) {
            // From here on, frameAvailableSoon and stopRecording do nothing.
            requestStop = true
            isCapturing = false
        }
    }

    protected open fun signalEndOfInputStream() {
        encode(null, 0, presentationTimeUs())
    }

    /**
     * Queues raw input (or, with a null buffer, the end of the stream) to the codec, in as many
     * input buffers as it takes.
     */
    protected fun encode(buffer: ByteBuffer?, length: Int, presentationTimeUs: Long) {
        val codec = mediaCodec ?: return
        var remaining = length
        // The loop retries whenever no input buffer frees up within 10 ms, and it stops trying
        // once capture ends.
        while (isCapturing) {
            val index = codec.dequeueInputBuffer(TIMEOUT_US)
            if (index < 0) continue
            // With a null buffer, or once length is used up, an empty buffer carrying the
            // end-of-stream flag is queued.
            if (buffer == null || remaining <= 0) {
                isEndOfStream = true
                codec.queueInputBuffer(
                    index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM
                )
                break
            }
            val input = codec.getInputBuffer(index)!!.apply { clear() }
            val size = minOf(remaining, input.remaining())
            val end = buffer.limit()
            // The source limit is narrowed so put copies only size bytes and is then restored; for
            // example, 1024 bytes into 512-byte input buffers takes two passes of 512.
            buffer.limit(buffer.position() + size)
            input.put(buffer)
            buffer.limit(end)
            codec.queueInputBuffer(index, 0, size, presentationTimeUs, 0)
            remaining -= size
            if (remaining <= 0) break
        }
    }

    /**
     * Moves what the codec has encoded to the muxer, adding the track and starting the muxer on
     * the codec's first output format.
     */
    private fun drain() {
        val codec = mediaCodec ?: return
        var tries = 0
        while (isCapturing) {
            val index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
            when {
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    // Before end of stream, five empty polls of 10 ms each end this drain; after
                    // it, polling goes on until the end-of-stream buffer arrives or capture stops.
                    if (!isEndOfStream && ++tries > 5) return
                }
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    trackIndex = muxer.addTrack(codec.outputFormat)
                    muxerStarted = true
                    // If the other encoder hasn't added its track yet, this thread waits on the
                    // muxer, whose start notifies all waiters, rechecking for a stop every 100 ms.
                    if (!muxer.start()) {
                        synchronized(muxer) {
                            while (!muxer.isStarted && !requestStop) (muxer as Object).wait(100)
                        }
                    }
                }
                index >= 0 -> {
                    val data = codec.getOutputBuffer(index)!!
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        // Codec-config data already travels in the output format given to
                        // addTrack, so it isn't written as a sample.
                        bufferInfo.size = 0
                    }
                    if (bufferInfo.size != 0 && muxerStarted) {
                        tries = 0
                        // Samples are stamped with the time of the drain, not the codec's own time
                        // stamp.
                        bufferInfo.presentationTimeUs = presentationTimeUs()
                        muxer.writeSampleData(trackIndex, data, bufferInfo)
                        lastPresentationTimeUs = bufferInfo.presentationTimeUs
                    }
                    codec.releaseOutputBuffer(index, false)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        // End of stream ends capture, which also ends the loops in encode and
                        // drain.
                        isCapturing = false
                        return
                    }
                }
            }
        }
    }

    protected open fun release() {
        try {
            // The listener hears first, and its failures are only logged, so the codec and muxer
            // are still released.
            listener.onStopped(this)
        } catch (e: Exception) {
            Log.e(TAG, "onStopped failed", e)
        }
        isCapturing = false
        mediaCodec?.let {
            try {
                it.stop()
                it.release()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to release the codec", e)
            }
        }
        mediaCodec = null
        // Only an encoder that added a track takes part in the muxer's start and stop count.
        if (muxerStarted) {
            muxerStarted = false
            try {
                muxer.stop()
                listener.onMuxerStopped()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to stop the muxer", e)
            }
        }
    }

    /**
     * Time stamps never go back, as the muxer requires.
     */
    protected fun presentationTimeUs(): Long =
        maxOf(System.nanoTime() / 1000L, lastPresentationTimeUs)

    companion object {
        private const val TAG = "MediaEncoder"
        const val TIMEOUT_US = 10_000L
    }
}
