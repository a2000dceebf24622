/*
 * Starts the main activity and checks how it is set up: the application class, the viewfinder, the
 * Koin view models, the side panel, starting the camera only after permission, and choosing a
 * background. A background comes from a downloaded item, a previewed remote video or a document
 * picker result. Each test waits until the renderer's background texture reaches that picture's
 * size, which is 8x6 for the catalogue's forest.png.
 */
package com.elvibex.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.TextureView
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.elvibex.android.ui.media.category.MediaCategoryFragment
import com.elvibex.android.ui.media.category.MediaCategoryViewModel
import com.elvibex.android.ui.media.collections.MediaSharedViewModel
import com.elvibex.android.ui.media.collections.preview.MediaCollectionsPreviewViewModel
import com.elvibex.android.ui.sound.SoundSharedViewModel
import com.elvibex.android.ui.sound.category.SoundCategoryViewModel
import com.elvibex.android.ui.sound.collections.preview.SoundCollectionsPreviewViewModel
import com.garrerex.chromakey.ChromaKeyRenderer
import com.garrerex.chromakey.model.Size
import com.garrerex.chromakey.util.camerax.CameraXViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    @Test
    fun startsTheMainScreenWithEveryViewModel() {
        val activity = startApp()

        assertTrue(activity.application is ElvibexApplication)
        assertTrue(activity.bridge.viewFinder is TextureView)
        // getViewModel throws if Koin cannot provide a class, so resolving each one is the whole
        // check.
        listOf(
            MediaCategoryViewModel::class, MediaSharedViewModel::class,
            MediaCollectionsPreviewViewModel::class, SoundCategoryViewModel::class,
            SoundSharedViewModel::class, SoundCollectionsPreviewViewModel::class
        ).forEach { activity.getViewModel(it) }
    }

    @Test
    fun aPanelOpensOnceAndClosesAgain() {
        val activity = startApp()
        val panel = activity.findViewById<View>(R.id.mainFragment)

        // The button is clicked twice in a row, yet the fragment manager ends up with one
        // MediaCategoryFragment, so a second click adds no second panel.
        activity.findViewById<View>(R.id.backgroundsBtn).performClick()
        activity.findViewById<View>(R.id.backgroundsBtn).performClick()
        idleUntil { panel.findViewById<View>(R.id.closeBtn) != null }

        assertEquals(1, activity.supportFragmentManager.fragments.count { it is MediaCategoryFragment })
        panel.findViewById<View>(R.id.closeBtn).performClick()
        assertFalse(panel.visibility == View.VISIBLE)
    }

    @Test
    fun theCameraStartsOnlyOnceThePermissionsAreGranted() {
        val activity = startApp()
        idleUntil { true }
        // A null foregroundPlayJob before the grant shows that the camera does not start at
        // launch.
        assertNull(activity.renderer.foregroundPlayJob)

        // The last request asks for CAMERA and RECORD_AUDIO in that order. The grant is recorded
        // in the shadow application, and the result is passed to the activity by calling
        // onRequestPermissionsResult directly with both permissions granted.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(
            listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            request.requestedPermissions.toList()
        )
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(2) { PackageManager.PERMISSION_GRANTED }
        )
        // The grant starts a foreground play job. With no camera the job completes, and the
        // CameraX view model's cameraProvider must then have no observers left.
        idleUntil { activity.renderer.foregroundPlayJob != null }

        // With no camera here the camera renderer gives up, and leaves no observer behind.
        idleUntil { activity.renderer.foregroundPlayJob!!.isCompleted }
        assertFalse(ViewModelProvider(activity).get(CameraXViewModel::class.java).cameraProvider.hasObservers())
    }

    @Test
    fun aDownloadedImageOrAPreviewedVideoBecomesTheBackground() {
        val activity = startApp()
        // The forest image is on disk before the panel opens, so clicking its row sets it as the
        // background.
        preDownload("media/Nature/forest.png")
        val screen = openFirstCategory(activity, R.id.backgroundsBtn, R.id.mainFragment)

        rowsOfTab(screen, 1, 1).single().performClick()

        idleUntil { activity.renderer.backgroundTextureFactoryBridge.textureSize == Size(8, 6) }
        // Setting a background turns keying on, since calibration is off.
        assertEquals(ChromaKeyRenderer.MODE_CHROMA_KEY, activity.renderer.mode)

        // The play icon of a video previews the remote video, which streams at 640x480.
        rowsOfTab(screen, 0, 1).single().findViewById<View>(R.id.playIV).performClick()
        idleUntil { activity.renderer.backgroundTextureFactoryBridge.textureSize == Size(640, 480) }
    }

    @Test
    fun anImagePickedFromTheDeviceBecomesTheBackground() {
        val activity = startApp()
        activity.findViewById<View>(R.id.backgroundsBtn).performClick()
        idleUntil { activity.findViewById<View>(R.id.yourLayout) != null }

        activity.findViewById<View>(R.id.yourLayout).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // The picker is opened with ACTION_OPEN_DOCUMENT for videos and images, in that order. The
        // result comes back as a file URI for the catalogue's forest.png, which gives the same 8x6
        // texture as the downloaded item.
        assertEquals(listOf("video/*", "image/*"), picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        val picked = Uri.fromFile(File(catalogue, "media/Nature/forest.png"))
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))

        idleUntil { activity.renderer.backgroundTextureFactoryBridge.textureSize == Size(8, 6) }
    }
}
