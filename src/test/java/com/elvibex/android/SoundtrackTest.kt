/*
 * Plays tracks from the rows of the sound panel and checks each row's play or pause icon and
 * progress, along with the activity's soundtrack path, which is read by reflection. Tracks count
 * as downloaded once preDownload has put them on disk. ShadowMediaPlayer is given each file's
 * duration or error beforehand.
 */
package com.elvibex.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class SoundtrackTest : AppTest() {

    @Test
    fun aDownloadedTrackPlaysAndPausesInItsRowAndBecomesTheSoundtrack() {
        val activity = startApp()
        // Adds a 500-byte zephyr.mp3 to the catalogue, so the first tab lists three tracks: rain,
        // which is not downloaded, then wind and zephyr.
        File(catalogue, "music/Calm/zephyr.mp3").writeBytes(ByteArray(500))
        val (wind, zephyr) = listOf("wind", "zephyr").map { preDownload("music/Calm/$it.mp3") }
        listOf(wind, zephyr).forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), ShadowMediaPlayer.MediaInfo(5000, 0))
        }
        val screen = openFirstCategory(activity, R.id.musicBtn, R.id.sound_container)
        val rows = rowsOfTab(screen, 0, 3).first().parent as RecyclerView
        // The icon is identified by the drawable resource it was created from, read through its
        // shadow.
        fun playIcon(row: Int) = shadowOf(rows.getChildAt(row).findViewById<ImageView>(R.id.playIV).drawable).createdFromResId
        fun progress(row: Int) = rows.getChildAt(row).findViewById<ProgressBar>(R.id.playProgressPB)

        rows.getChildAt(1).performClick()
        idleUntil { playIcon(1) == R.drawable.ic_pause && field<String?>(activity, "audioPath") == wind.path }
        // The bar's maximum is the 5000 ms registered above, and a rising audioPosition shows that
        // playback is under way.
        assertEquals(5000, progress(1).max)
        idleUntil { field<Int>(activity, "audioPosition") > 0 }

        // A track not yet downloaded leaves the playing row its progress.
        rows.getChildAt(0).performClick()
        settle()
        assertEquals(0, progress(0).progress)
        assertEquals(R.drawable.ic_pause, playIcon(1))

        // Another downloaded track takes over, and the row that played is reset.
        rows.getChildAt(2).performClick()
        idleUntil { playIcon(2) == R.drawable.ic_pause && field<String?>(activity, "audioPath") == zephyr.path }
        assertEquals(R.drawable.ic_play, playIcon(1))
        // Clicking the playing row again pauses it.
        rows.getChildAt(2).performClick()
        idleUntil { playIcon(2) == R.drawable.ic_play }
    }

    @Test
    fun aDownloadedTrackThatCannotBeReadPlaysInNoRow() {
        val activity = startApp()
        val wind = preDownload("music/Calm/wind.mp3")
        // The shadow player throws this IOException when the path is set as its data source, so
        // the row stays on the play icon.
        ShadowMediaPlayer.addException(DataSource.toDataSource(wind.path), IOException("unreadable"))
        val screen = openFirstCategory(activity, R.id.musicBtn, R.id.sound_container)
        val row = rowsOfTab(screen, 0, 2)[1]

        row.performClick()
        settle()
        assertEquals(R.drawable.ic_play, shadowOf(row.findViewById<ImageView>(R.id.playIV).drawable).createdFromResId)
    }

    @Test
    fun anAudioFilePickedFromTheDeviceBecomesTheSoundtrack() {
        val activity = startApp()
        activity.findViewById<View>(R.id.musicBtn).performClick()
        idleUntil { activity.findViewById<View>(R.id.yourLayout) != null }

        activity.findViewById<View>(R.id.yourLayout).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("audio/*", picker.intent.type)
        val picked = File(catalogue, "music/Calm/rain.mp3")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        // The path is already set once the result is received, with no waiting.
        assertEquals(picked.path, field<String?>(activity, "audioPath"))
    }
}
