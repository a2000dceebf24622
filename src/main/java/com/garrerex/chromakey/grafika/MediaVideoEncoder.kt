/*
 * Configures an H.264 encoder whose input is a Surface created from the codec, at 25 frames a
 * second with a key frame every 10 seconds. getSurface hands that Surface to whatever draws the
 * frames. Input is ended with the codec's signalEndOfInputStream rather than an empty buffer.
 * release frees the Surface before the base class releases the codec and the muxer.
 */
package com.garrerex.chromakey.grafika

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface

/**
 * An AVC encoder fed through its input surface, which the renderer draws each frame into.
 */
class MediaVideoEncoder(
    muxer: MediaMuxerWrapper,
    listener: MediaEncoderListener,
    private val width: Int,
    private val height: Int
) : MediaEncoder(muxer, listener) {
    private var surface: Surface? = null

    override fun prepare() {
        val format = MediaFormat.createVideoFormat(MIME_TYPE, width, height).apply {
            setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            )
            // The bit rate is 0.25 bits per pixel per frame: at 1280×720 that is 0.25 × 25 ×
            // 921,600 = 5,760,000 bit/s.
            setInteger(MediaFormat.KEY_BIT_RATE, (BITS_PER_PIXEL * FRAME_RATE * width * height).toInt())
            setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL)
        }
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE).apply {
            configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // createInputSurface has to come after configure and before start.
            surface = createInputSurface()
            start()
        }
        listener.onPrepared(this)
    }

    fun getSurface(): Surface? = surface

    override fun signalEndOfInputStream() {
        mediaCodec?.signalEndOfInputStream()
    }

    override fun release() {
        surface?.release()
        surface = null
        super.release()
    }

    companion object {
        private const val MIME_TYPE = "video/avc"
        private const val FRAME_RATE = 25
        private const val I_FRAME_INTERVAL = 10
        private const val BITS_PER_PIXEL = 0.25f
    }
}
