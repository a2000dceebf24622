/*
 * Drives the chroma-key screen under Robolectric. The tests set the key colour, calibration and
 * background through the main activity's bridge and buttons, then read the resulting mode and
 * colour back from the ChromaKeyRenderer. A picture is fed in by calling the viewfinder's surface
 * listener and playing a bitmap renderer as the foreground. Recording is checked through the
 * renderer's movie writer and the activity's soundtrack player. The writer acts only when a frame
 * is rendered, so the waits keep rendering frames with setColorToReplace. The other tests check
 * the movie writer, foreground play jobs and the surface transform on their own.
 */
package com.elvibex.android

import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.media.MediaPlayer
import android.opengl.Matrix
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.elvibex.android.ui.MainActivity
import com.garrerex.chromakey.ChromaKeyRenderer
import com.garrerex.chromakey.ChromaKeyRendererMovieWriter
import com.garrerex.chromakey.model.Size
import com.garrerex.chromakey.renderer.MediaType
import com.garrerex.chromakey.renderer.SurfaceHandle
import com.garrerex.chromakey.renderer.SurfaceRenderer
import com.garrerex.chromakey.renderer.SurfaceTransformer
import com.garrerex.chromakey.renderer.media.image.BitmapSurfaceRenderer
import com.garrerex.chromakey.util.awaitCancel
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

class ChromaKeyTest : AppTest() {

    /**
     * A getter, so the path is built from catalogue at each use, not when the test object is
     * created.
     */
    private val image get() = File(catalogue, "media/Nature/forest.png").path

    /**
     * What the viewfinder and the camera would do: an output surface, and a picture in the
     * foreground (the image stands in for the camera; each setColorToReplace renders a frame).
     */
    private fun MainActivity.showPicture(): ChromaKeyRenderer {
        // The viewfinder is reached by position, as the first child of the first child of the
        // content view, and the casts fail the test if the layout no longer matches. The listener
        // is called by hand with a 320x240 size, and the !! fails if the activity has set no
        // listener.
        val viewFinder = (findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0)
        (viewFinder as TextureView).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 320, 240)
        renderer.playForeground(BitmapSurfaceRenderer(), image)
        // Returns only once the foreground texture exists, so callers can make assertions on a
        // renderer that already has a picture.
        idleUntil { renderer.foregroundTextureFactoryBridge.texture != null }
        return renderer
    }

    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun keysTheColourItIsGivenAndPicksTheCentreColourAfterCalibration() {
        // Registers a back camera at id 0 and a front camera at id 1 before the app starts, and
        // the assertion below shows that the switch button is then visible.
        listOf(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT)
            .forEachIndexed { id, facing -> ShadowCamera.addCameraInfo(id, Camera.CameraInfo().also { it.facing = facing }) }
        val activity = startApp()
        val renderer = activity.showPicture()
        val swatch = activity.findViewById<View>(R.id.colorView)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.switchCameraBtn).visibility)

        // The swatch background is checked straight away, but renderer.color only after waiting,
        // because it does not change in step with the call.
        activity.bridge.setColorToReplace(0xFF00C000.toInt())
        assertEquals(0xFF00C000.toInt(), (swatch.background as ColorDrawable).color)
        idleUntil { renderer.color == 0xFF00C000.toInt() }

        // A background is set first because with none the mode stays MODE_NORMAL, as
        // theBackgroundIsKeyedInOnlyWithCalibrationOff shows. The first click turns calibration on
        // and shows the plain picture. The second turns it off and keys again, and the swatch then
        // shows the colour the renderer now uses.
        activity.bridge.setBackground(MediaType.IMAGE, image)
        activity.click(R.id.calibrateBtn)
        assertEquals(ChromaKeyRenderer.MODE_NORMAL, renderer.mode)
        activity.click(R.id.calibrateBtn)
        assertEquals(ChromaKeyRenderer.MODE_CHROMA_KEY, renderer.mode)
        assertEquals(renderer.color, (swatch.background as ColorDrawable).color)
    }

    @Test
    fun recordsTheKeyedPictureWithTheSoundtrackAndReportsItsPath() {
        val activity = startApp()
        val renderer = activity.showPicture()
        val track = File(catalogue, "music/Calm/wind.mp3").path
        // Gives the shadow player a 5000 ms duration and no preparation delay for this path, and
        // the start position of 1200 lies inside that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), ShadowMediaPlayer.MediaInfo(5000, 0))
        activity.setAudio(track)
        activity.setAudioPosition(1200)
        val record = activity.findViewById<Button>(R.id.recordBtn)

        record.performClick()
        // Each setColorToReplace renders a frame, and the movie writer acts only in beforeRender,
        // so the wait keeps producing frames until the button reads Stop.
        idleUntil { renderer.setColorToReplace(0); record.text == "Stop" }
        assertTrue(renderer.movieWriter.isRecording)
        // The player is private to the activity and is read by reflection. A position of at least
        // 1200 shows that playback began from the position set above.
        val soundtrack = field<MediaPlayer>(activity, "soundtrack")
        assertTrue(soundtrack.isPlaying)
        assertTrue(soundtrack.currentPosition >= 1200)

        record.performClick()
        idleUntil { renderer.setColorToReplace(0); record.text == "Record" }
        assertFalse(renderer.movieWriter.isRecording)
        assertNull(field<MediaPlayer?>(activity, "soundtrack"))
        // After stopping, the activity drops its player and the toast names the saved file. The
        // regex takes that path, which must lie in a Movies folder with a name of elvibex_
        // followed by digits, and the file must hold data.
        val saved = Regex("Saved to (/.*/Movies/elvibex_\\d+\\.mp4)").matchEntire(ShadowToast.getTextOfLatestToast())
        assertTrue(File(saved!!.groupValues[1]).length() > 0)
    }

    @Test
    fun theMovieWriterRunsEachCommandOnceAtTheNextFrame() {
        startApp()
        val writer = ChromaKeyRendererMovieWriter()
        val movie = folder.newFile("movie.mp4")

        // A stop with nothing recording still counts as pending work: beforeRender returns true
        // once and then false, and the stop's result never completes.
        val stray = writer.stopRecording()
        assertTrue(writer.beforeRender(320, 240))
        assertFalse(stray.isCompleted)
        assertFalse(writer.beforeRender(320, 240))

        // A start completes with its file on the next frame. A second start while recording is
        // consumed by a frame but never completes, and the stop that follows completes with the
        // first movie.
        val start = writer.startRecording(movie)
        assertTrue(writer.beforeRender(320, 240))
        assertEquals(movie, start.getCompleted())
        val second = writer.startRecording(folder.newFile("second.mp4"))
        assertTrue(writer.beforeRender(320, 240))
        assertFalse(second.isCompleted)

        val stop = writer.stopRecording()
        writer.beforeRender(320, 240)
        assertEquals(movie, stop.getCompleted())
        assertFalse(writer.isRecording)

        // A movie that can't be written to its folder never reports a start.
        val unwritable = writer.startRecording(File(folder.root, "missing/movie.mp4"))
        // Its command is still consumed, so beforeRender returns true, but nothing records.
        assertTrue(writer.beforeRender(320, 240))
        assertFalse(unwritable.isCompleted || writer.isRecording)
    }

    @Test
    fun aNewPictureStopsTheOldOneAStopEndsOneNotYetStartedAndTheRendererIsReleased() {
        // Built directly rather than through startApp, so the controller is at hand to destroy the
        // activity at the end.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val renderer = controller.get().showPicture()
        var playing = 0
        // Counts plays under way: the count rises when play starts and falls in finally when the
        // coroutine is cancelled, so it shows how many foreground plays are alive.
        val player = object : SurfaceRenderer<String> {
            override suspend fun play(getSurfaceHandle: suspend (Size) -> SurfaceHandle?, media: String): Boolean {
                playing++
                try { awaitCancel() } finally { playing-- }
                return true
            }
        }

        // Of two pictures asked for at once only the second plays; a stop ends one not yet started.
        renderer.playForeground(player, "first")
        renderer.playForeground(player, "second")
        // Checking again after settle, not only after the wait, shows that the count stays at 1
        // rather than just passing through it.
        idleUntil { playing == 1 }
        settle()
        assertEquals(1, playing)
        // The third play is stopped before it can start, and the stop also ends the second, which
        // was playing, so the count drops to 0.
        renderer.playForeground(player, "third")
        renderer.stopForeground()
        settle()
        assertEquals(0, playing)

        // Destroying the activity closes the renderer's native context.
        controller.destroy()
        idleUntil { renderer.nativeContext == 0L }
    }

    @Test
    fun theBackgroundIsKeyedInOnlyWithCalibrationOff() {
        val bridge = startApp().bridge
        // The renderer is private to the bridge and is read by reflection.
        val renderer = field<ChromaKeyRenderer>(bridge, "renderer")
        // Turning calibration on and off with no background leaves MODE_NORMAL. Keying needs a
        // background with calibration off, and clearing the background goes back to normal.
        bridge.isCalibrationModeEnabled = true
        bridge.isCalibrationModeEnabled = false
        assertEquals(ChromaKeyRenderer.MODE_NORMAL, renderer.mode)

        bridge.setBackground(MediaType.IMAGE, image)
        assertEquals(ChromaKeyRenderer.MODE_CHROMA_KEY, renderer.mode)
        bridge.isCalibrationModeEnabled = true
        assertEquals(ChromaKeyRenderer.MODE_NORMAL, renderer.mode)
        bridge.isCalibrationModeEnabled = false
        bridge.clearBackground()
        assertEquals(ChromaKeyRenderer.MODE_NORMAL, renderer.mode)
    }

    @Test
    fun theTextureIsScaledToFillTheSurfaceSidesSwappedWhenRotated() {
        startApp()
        // A new SurfaceTexture's own transform, which Robolectric's leaves unset.
        val texture = object : SurfaceTexture(false) {
            // An identity transform makes the result depend only on the sizes and rotation.
            // android.opengl.Matrix arrays are column-major, so index 0 is the x scale, index 5
            // the y scale, and indices 1 and 4 are the off-diagonal terms of the upper 2x2.
            override fun getTransformMatrix(mtx: FloatArray) = Matrix.setIdentityM(mtx, 0)
        }
        val transformer = SurfaceTransformer()

        // A 1280x720 texture on a 1000x1000 surface has its x scaled by 720/1280 = 0.5625, and y
        // stays 1.
        transformer.calculateSurfaceTextureTransformMatrices(texture, Size(1280, 720), Size(1000, 1000), 0f)
        assertEquals(0.5625f, transformer.surfaceTransform[0], 1e-5f)
        assertEquals(1f, transformer.surfaceTransform[5], 1e-5f)

        // On a 720x1280 surface the x scale is 0.5625 times the surface's 720/1280, which gives
        // 0.31640625. At 90 degrees the sides swap, so the picture becomes 720x1280 and matches
        // the surface. No scaling remains, and the 2x2 is a pure quarter turn: 0, -1, 1, 0.
        transformer.calculateSurfaceTextureTransformMatrices(texture, Size(1280, 720), Size(720, 1280), 0f)
        assertEquals(0.31640625f, transformer.surfaceTransform[0], 1e-5f)
        transformer.calculateSurfaceTextureTransformMatrices(texture, Size(1280, 720), Size(720, 1280), 90f)
        assertArrayEquals(floatArrayOf(0f, -1f, 1f, 0f), floatArrayOf(
            transformer.surfaceTransform[0], transformer.surfaceTransform[1],
            transformer.surfaceTransform[4], transformer.surfaceTransform[5]
        ), 1e-5f)
    }
}
