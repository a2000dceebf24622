/*
 * Encodes microphone audio to AAC-LC, mono, at 44,100 Hz and 64,000 bit/s, for the shared muxer.
 * prepare configures and starts the codec and then reports to the listener. startRecording, after
 * the base class turns capture on, starts a thread that reads PCM from AudioRecord in chunks of up
 * to 1024 bytes. That thread queues each chunk to the codec, stamped with the current time, and
 * asks the base encoder thread to drain. The read loop ends when capture stops or a stop is
 * requested, and the recorder is released on every path out.
 */
package com.garrerex.chromakey.grafika

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaRecorder
import android.util.Log
import java.nio.ByteBuffer

/**
 * The microphone, read through AudioRecord on a thread of its own, encoded into AAC.
 */
class MediaAudioEncoder(
    muxer: MediaMuxerWrapper,
    listener: MediaEncoderListener
) : MediaEncoder(muxer, listener) {
    private var audioThread: Thread? = null

    override fun prepare() {
        val format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO)
            setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)
        }
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE).apply {
            configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            start()
        }
        listener.onPrepared(this)
    }

    override fun startRecording() {
        super.startRecording()
        // The thread starts after super, so isCapturing is already true when its loop first checks
        // it.
        audioThread = Thread(::record, "AudioThread").also { it.start() }
    }

    override fun release() {
        // Only the reference is dropped here; the read loop ends on its own once isCapturing turns
        // false.
        audioThread = null
        super.release()
    }

    @SuppressLint("MissingPermission")
    private fun record() {
        val minSize = AudioRecord.getMinBufferSize(
            SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        // The recorder's internal buffer is at least 25 × 1024 = 25,600 bytes, or the platform
        // minimum if that is larger.
        val bufferSize = maxOf(minSize, SAMPLES_PER_FRAME * FRAMES_PER_BUFFER)
        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            bufferSize
        )
        try {
            if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "The microphone can't be opened")
                return
            }
            // The buffer, and each read, is 1024 bytes, which is 512 16-bit mono samples.
            val buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME)
            audioRecord.startRecording()
            try {
                while (isCapturing && !requestStop) {
                    buffer.clear()
                    val read = audioRecord.read(buffer, SAMPLES_PER_FRAME)
                    if (read > 0) {
                        // AudioRecord.read with a ByteBuffer leaves the position unchanged, so
                        // position and flip mark the bytes read as the data encode consumes.
                        buffer.position(read)
                        buffer.flip()
                        encode(buffer, read, presentationTimeUs())
                        // Wakes the encoder thread so it pulls the AAC output into the muxer.
                        frameAvailableSoon()
                    }
                }
            } finally {
                audioRecord.stop()
            }
        } finally {
            audioRecord.release()
        }
    }

    companion object {
        private const val TAG = "MediaAudioEncoder"
        private const val MIME_TYPE = "audio/mp4a-latm"
        private const val SAMPLE_RATE = 44100
        private const val BIT_RATE = 64000
        private const val SAMPLES_PER_FRAME = 1024
        private const val FRAMES_PER_BUFFER = 25
    }
}
