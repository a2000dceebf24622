package com.garrerex.chromakey.grafika

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

/**
 * An MP4 muxer fed by a video and an audio encoder: it starts once both have added their track
 * and stops once both have stopped.
 */
class MediaMuxerWrapper(path: String) {
    private val muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    private val encoders = ArrayList<MediaEncoder>()
    private var startedCount = 0

    @get:Synchronized
    var isStarted = false
        private set

    internal fun addEncoder(encoder: MediaEncoder) {
        encoders += encoder
    }

    fun prepare() {
        encoders.forEach { it.prepare() }
    }

    fun startRecording() {
        encoders.forEach { it.startRecording() }
    }

    fun stopRecording() {
        encoders.forEach { it.stopRecording() }
    }

    /**
     * Called by each encoder once its track is added; true once the muxer runs.
     */
    @Synchronized
    internal fun start(): Boolean {
        startedCount++
        if (startedCount == encoders.size) {
            muxer.start()
            isStarted = true
            (this as Object).notifyAll()
        }
        return isStarted
    }

    @Synchronized
    internal fun stop() {
        startedCount--
        if (startedCount <= 0 && isStarted) {
            muxer.stop()
            muxer.release()
            isStarted = false
        }
    }

    @Synchronized
    internal fun addTrack(format: MediaFormat): Int = muxer.addTrack(format)

    @Synchronized
    internal fun writeSampleData(track: Int, data: ByteBuffer, info: MediaCodec.BufferInfo) {
        if (isStarted) {
            muxer.writeSampleData(track, data, info)
        }
    }
}
