/*
 * Runs the chroma-key camera screen through ChromaKeyActivityBridge, with buttons for the
 * background panel, the music panel, calibration, switching camera and recording. Each panel is a
 * fragment placed in its own container the first time it opens. Public setters pass a chosen image
 * or video to the bridge, or store a soundtrack path and start position. When the bridge reports
 * that recording has started, that soundtrack plays from the stored position. When recording
 * stops, the player is released and a toast shows the saved file's path.
 */
package com.elvibex.android.ui

import android.Manifest
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.elvibex.android.R
import com.elvibex.android.ui.media.SoundCategoryFragment
import com.elvibex.android.ui.media.category.MediaCategoryFragment
import com.garrerex.chromakey.ChromaKeyActivityBridge
import com.garrerex.chromakey.RecordingCallback
import com.garrerex.chromakey.renderer.MediaType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File

/**
 * The main screen: the keyed camera picture with the background and music panels over it.
 */
class MainActivity : AppCompatActivity(), RecordingCallback {

    private lateinit var bridge: ChromaKeyActivityBridge
    private lateinit var recordBtn: Button

    /**
     * The chosen soundtrack and where it stands; it plays from there while recording.
     */
    private var audioPath: String? = null
    /**
     * In milliseconds, as seekTo takes it; 0 plays from the start.
     */
    private var audioPosition = 0
    /**
     * Non-null only from a successful onRecordingStarted until stopSoundtrack.
     */
    private var soundtrack: MediaPlayer? = null

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val requestPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            if (granted.values.all { it }) {
                // Runs only when every requested permission was granted; a single denial leaves
                // the camera not updated.
                bridge.updateCamera()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Built before the buttons are wired, since their listeners and the switch-camera
        // visibility read it.
        bridge = ChromaKeyActivityBridge(
            this,
            findViewById(R.id.colorView),
            findViewById<ViewStub>(R.id.viewFinderStub)
        )

        findViewById<Button>(R.id.backgroundsBtn).setOnClickListener { showHideMediaFragment(true) }
        findViewById<Button>(R.id.musicBtn).setOnClickListener { showHideSoundFragment(true) }
        findViewById<Button>(R.id.calibrateBtn).setOnClickListener {
            bridge.isCalibrationModeEnabled = !bridge.isCalibrationModeEnabled
            // Leaving calibration keys the colour now at the centre of the picture.
            if (!bridge.isCalibrationModeEnabled) {
                // Turning calibration off is what takes the new colour to replace; turning it on
                // changes only the mode.
                bridge.updateColorToReplace()
            }
        }
        findViewById<Button>(R.id.switchCameraBtn).apply {
            // The button is gone on devices where the bridge reports no switch feature.
            isVisible = bridge.hasSwitchCameraFeature
            setOnClickListener { bridge.toggleCamera() }
        }
        recordBtn = findViewById(R.id.recordBtn)
        recordBtn.setOnClickListener {
            if (bridge.isRecording) {
                // Stopping passes the saved file's path to onRecordingStopped. Starting passes a
                // fresh file and onRecordingStarted as the callback.
                bridge.stopRecording { onRecordingStopped(it.path) }
            } else {
                bridge.startRecording(newMovieFile(), ::onRecordingStarted)
            }
        }

        // Launched after bridge is assigned, because the result callback uses it.
        requestPermissions.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
    }

    override fun onDestroy() {
        // Releases the player in case the activity ends while music is playing.
        stopSoundtrack()
        super.onDestroy()
    }

    private fun newMovieFile(): File {
        val dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            ?: File(filesDir, Environment.DIRECTORY_MOVIES)
        dir.mkdirs()
        // A millisecond clock of 12345 gives elvibex_12345.mp4.
        return File(dir, "elvibex_${System.currentTimeMillis()}.mp4")
    }

    fun showHideMediaFragment(show: Boolean) {
        showHidePanel(R.id.mainFragment, show) { MediaCategoryFragment.newInstance() }
    }

    fun showHideSoundFragment(show: Boolean) {
        showHidePanel(R.id.sound_container, show) { SoundCategoryFragment.newInstance() }
    }

    /**
     * A panel gets its first fragment the first time it opens and keeps it (and what was opened
     * from it) while hidden.
     */
    private fun showHidePanel(containerId: Int, show: Boolean, create: () -> Fragment) {
        // Hiding only changes visibility; the fragment and its back stack stay in place.
        findViewById<View>(containerId).isVisible = show
        if (show && supportFragmentManager.findFragmentById(containerId) == null) {
            // commitNow attaches the fragment at once, so the next findFragmentById check sees it
            // and no second one is added.
            supportFragmentManager.beginTransaction().replace(containerId, create()).commitNow()
        }
    }

    fun setImage(path: String) {
        bridge.setBackground(MediaType.IMAGE, path)
    }

    fun setVideo(path: String) {
        bridge.setBackground(MediaType.VIDEO, path)
    }

    fun setAudio(path: String) {
        // Read at the next recording start; music already playing is not changed.
        audioPath = path
    }

    fun setAudioPosition(position: Int) {
        audioPosition = position
    }

    override fun onRecordingStarted() {
        recordBtn.setText(R.string.stop)
        // With no soundtrack chosen, only the button text changes.
        val path = audioPath ?: return
        try {
            soundtrack = MediaPlayer().apply {
                setDataSource(path)
                // prepare() is the synchronous form, so the source is loaded before seekTo and
                // start run.
                prepare()
                seekTo(audioPosition)
                start()
            }
        } catch (e: Exception) {
            // A bad path or unreadable file is reported, and recording goes on without music.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onRecordingStopped(path: String) {
        stopSoundtrack()
        recordBtn.setText(R.string.record)
        Toast.makeText(this, getString(R.string.recording_saved, path), Toast.LENGTH_LONG).show()
    }

    private fun stopSoundtrack() {
        // Setting null after release makes a second call, as from onDestroy after
        // onRecordingStopped, do nothing.
        soundtrack?.release()
        soundtrack = null
    }
}
