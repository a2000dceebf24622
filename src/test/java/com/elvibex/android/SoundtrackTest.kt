package com.elvibex.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class SoundtrackTest : AppTest() {

    @Test
    fun aDownloadedTrackPlaysAndPausesInItsRowAndBecomesTheSoundtrack() {
        val activity = startApp()
        val wind = preDownload("music/Calm/wind.mp3")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wind.path), ShadowMediaPlayer.MediaInfo(5000, 0))
        val screen = openFirstCategory(activity, R.id.musicBtn, R.id.sound_container)
        val rows = rowsOfTab(screen, 0, 2).first().parent as RecyclerView
        fun playIcon() = shadowOf(rows.getChildAt(1).findViewById<ImageView>(R.id.playIV).drawable).createdFromResId

        rows.getChildAt(1).performClick()
        idleUntil { playIcon() == R.drawable.ic_pause && field<String?>(activity, "audioPath") == wind.path }
        assertEquals(5000, rows.getChildAt(1).findViewById<ProgressBar>(R.id.playProgressPB).max)
        idleUntil { field<Int>(activity, "audioPosition") > 0 }

        rows.getChildAt(1).performClick()
        idleUntil { playIcon() == R.drawable.ic_play }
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

        assertEquals(picked.path, field<String?>(activity, "audioPath"))
    }
}
