/*
 * Drives the catalogue panels of the running app that AppTest starts. The tests open the first
 * media or music category and read each tab's rows, whose download, delete and play buttons
 * reflect whether a file is already downloaded, and they mark a video as a favourite. Each test
 * pre-downloads at most one file, so downloaded and not-downloaded rows can be told apart.
 */
package com.elvibex.android

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvibex.android.data.db.LocalStorage
import com.elvibex.android.ui.media.collections.MediaCollectionsFragment
import com.elvibex.android.ui.sound.collections.SoundCollectionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CataloguePanelsTest : AppTest() {

    private fun View.isShown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun View.title(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The resource id the ImageView's drawable was created from, as Robolectric records it.
     */
    private fun View.drawable(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun mediaCategoryOpensItsTabsWithRowsForTheirState() {
        val activity = startApp()
        // forest.png is copied into the downloads before the panel opens, so its row shows as
        // already downloaded.
        preDownload("media/Nature/forest.png")

        val screen = openFirstCategory(activity, R.id.backgroundsBtn, R.id.mainFragment)

        assertTrue(screen is MediaCollectionsFragment)
        assertEquals("Nature", screen.requireView().title(R.id.nameTV))
        // river.mp4 isn't downloaded, so its row shows download and play but no delete.
        val video = rowsOfTab(screen, 0, 1).single()
        assertEquals("river", video.title(R.id.nameTV))
        assertTrue(video.isShown(R.id.downloadIV) && !video.isShown(R.id.deleteIV) && video.isShown(R.id.playIV))
        val photo = rowsOfTab(screen, 1, 1).single()
        assertEquals("forest", photo.title(R.id.nameTV))
        assertTrue(!photo.isShown(R.id.downloadIV) && photo.isShown(R.id.deleteIV))
        assertEquals(R.drawable.ic_favorite_inactive, photo.drawable(R.id.favoritesIV))
        // Tab 2 also shows forest as its single row.
        assertEquals("forest", rowsOfTab(screen, 2, 1).single().title(R.id.nameTV))
    }

    @Test
    fun musicCategoryOpensItsTabsWithRowsForTheirState() {
        val activity = startApp()
        preDownload("music/Calm/wind.mp3")

        val screen = openFirstCategory(activity, R.id.musicBtn, R.id.sound_container)

        assertTrue(screen is SoundCollectionsFragment)
        assertEquals("Calm", screen.requireView().title(R.id.nameTV))
        // The rows come in catalogue order, rain then wind.
        val (rain, wind) = rowsOfTab(screen, 0, 2)
        assertEquals(listOf("rain", "wind"), listOf(rain.title(R.id.titleTV), wind.title(R.id.titleTV)))
        assertTrue(rain.isShown(R.id.downloadIV) && !rain.isShown(R.id.deleteIV))
        assertTrue(!wind.isShown(R.id.downloadIV) && wind.isShown(R.id.deleteIV))
        assertEquals(R.drawable.ic_play, wind.drawable(R.id.playIV))
        // Tab 1 holds only wind, the pre-downloaded file.
        assertEquals("wind", rowsOfTab(screen, 1, 1).single().title(R.id.titleTV))
    }

    @Test
    fun aFavouriteBackgroundIsMarkedKeptAndAloneInTheFavouritesFilter() {
        val activity = startApp()
        val screen = openFirstCategory(activity, R.id.backgroundsBtn, R.id.mainFragment)
        // Tab 1 is opened and shows its one photo first, so its later emptiness comes from the
        // filter.
        rowsOfTab(screen, 1, 1)
        // The row's parent is the tab's RecyclerView, kept so the row can be looked up again after
        // it rebinds.
        val videos = rowsOfTab(screen, 0, 1).single().parent as RecyclerView

        videos.getChildAt(0).findViewById<View>(R.id.favoritesIV).performClick()
        idleUntil { videos.getChildAt(0)?.drawable(R.id.favoritesIV) == R.drawable.ic_favorite_active }
        // The favourite is stored in LocalStorage as the video's URL.
        assertEquals(listOf("http://media-host.example/greenscreen/public/files/media/Nature/river.mp4"), LocalStorage().favorites)

        // With the favourites filter on, the photo tab empties and the video tab keeps only the
        // favourite river.
        screen.requireView().findViewById<View>(R.id.favoritesLayout).performClick()
        idleUntil { screen.requireView().drawable(R.id.favoritesIconIV) == R.drawable.ic_favorite_active }
        assertTrue(rowsOfTab(screen, 1, 0).isEmpty())
        assertEquals("river", rowsOfTab(screen, 0, 1).single().title(R.id.nameTV))
    }
}
