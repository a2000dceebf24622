/*
 * Plays a media string, either a bare path or a URI, on an endlessly looping ExoPlayer that draws
 * onto a surface supplied by the caller. play builds the player, picks an HTTP or file data
 * source, and works out a size to request a SurfaceHandle with. It then wraps the handle's texture
 * in a Surface, attaches it and suspends in awaitCancel. On exit the finally block releases the
 * player, then the Surface, then calls the handle's onRelease.
 */
package com.garrerex.chromakey.renderer.media.video

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.Surface
import com.garrerex.chromakey.model.Size
import com.garrerex.chromakey.renderer.SurfaceHandle
import com.garrerex.chromakey.renderer.SurfaceRenderer
import com.garrerex.chromakey.util.awaitCancel
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExoPlayerSurfaceRenderer(
    private val context: Context
) : SurfaceRenderer<String> {
    override suspend fun play(
        getSurfaceHandle: suspend (Size) -> SurfaceHandle?,
        media: String
    ): Boolean {
        val exoPlayer = SimpleExoPlayer
            .Builder(context)
            .build()
            .apply {
                repeatMode = Player.REPEAT_MODE_ONE
                playWhenReady = true
            }

        var surface: Surface? = null
        var surfaceHandle: SurfaceHandle? = null
        // The player is built before the try, and released in its finally however play ends.
        try {
            val formattedMedia = if (media.firstOrNull() == '/') {
                "file://$media"
            } else media
            val uri = Uri.parse(formattedMedia)
            // Any scheme beginning with "http", including "https", takes this branch; no metadata
            // is read there, so the size is always the 640x480 default.
            val (dataSourceFactory, size) = if (uri.scheme?.startsWith("http") == true) {
                val httpDataSourceFactory = DefaultHttpDataSourceFactory(USER_AGENT)

                httpDataSourceFactory to Size(640, 480)
            } else {
                val retriever = MediaMetadataRetriever()
                // Metadata is read on the IO dispatcher. Width and height fall back separately, so
                // a width of "1920" with no readable height gives Size(1920, 480).
                val size = withContext(Dispatchers.IO) {
                    try {
                        retriever.setDataSource(context, uri)
                        val width = retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                        )?.toIntOrNull() ?: 640
                        val height = retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                        )?.toIntOrNull() ?: 480
                        Size(width, height)
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Size(640, 480)
                    } finally {
                        retriever.release()
                    }
                }

                FileDataSource.Factory() to size
            }
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri)
            exoPlayer.prepare(mediaSource)
            // If the callback gives no handle, play returns false, and the finally block still
            // releases the player.
            surfaceHandle = getSurfaceHandle(size)
                ?: return false
            surface = Surface(surfaceHandle.surfaceTexture)
            exoPlayer.setVideoSurface(surface)
            // Wait for a cancellation and return
            // proper status.
            awaitCancel()
        } finally {
            exoPlayer.release()
            // Surface stays null when play returns before it is created, so the safe call skips
            // it.
            surface?.release()
            surfaceHandle?.onRelease?.invoke()
        }
        return true
    }

    companion object {
        private const val USER_AGENT = "android"
    }
}
