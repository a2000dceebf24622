/*
 * Checks the Repository resolved from Koin: categories and items for each type, an unknown
 * category, the conversion of MediaDto to Media, and favourites. Lists come back through blocking
 * Rx calls and through the repository's live map for each type. Favourites are kept through
 * LocalStorage and read back after Hawk is initialised again.
 */
package com.elvibex.android

import com.elvibex.android.data.db.LocalStorage
import com.elvibex.android.data.dto.MediaDto
import com.elvibex.android.data.model.Category
import com.elvibex.android.data.model.BackgroundType
import com.elvibex.android.data.model.DownloadState
import com.elvibex.android.data.model.Media
import com.elvibex.android.repository.MediaType
import com.elvibex.android.repository.Repository
import com.elvibex.android.ui.media.collections.MediaSharedViewModel
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment

class RepositoryTest : AppTest() {

    private fun repository(): Repository {
        // Getting the application first makes sure it exists before Koin is asked for the
        // Repository.
        RuntimeEnvironment.getApplication()
        return GlobalContext.get().koin.get()
    }

    /**
     * Used as the category image, as the item URL passed to MediaDto and as the favourite key.
     */
    private val forestUrl get() = "http://media-host.example/greenscreen/public/files/media/Nature/forest.png"

    @Test
    fun loadsCategoriesAndItemsFromTheServer() {
        val repository = repository()

        val categories = repository.getMediaCategories().blockingGet()!!
        assertEquals(listOf("Nature"), categories.map { it.name })
        assertEquals(forestUrl, categories.single().imagePath)
        assertEquals(listOf("Calm"), repository.getMusicCategories().blockingGet()!!.map { it.name })

        val items = repository.getMedias("1", MediaType.MEDIA).blockingGet()!!
        // Items come in catalogue order, forest then river, and the same list becomes the value of
        // getMedias()[MEDIA].
        assertEquals(listOf("forest", "river"), items.map { it.title })
        assertEquals(items, repository.getMedias()[MediaType.MEDIA]!!.value)
        assertEquals(listOf("rain", "wind"), repository.getMusicMedias("1", MediaType.SOUND).blockingGet()!!.map { it.title })
    }

    @Test
    fun anAnswerOtherThanSuccessLeavesTheListEmptyWithoutAnError() {
        val viewModel = startApp().getViewModel<MediaSharedViewModel>()

        // Category 7 does not exist, but loading still ends, with no error message and with empty
        // media and sound lists.
        viewModel.getMedias(Category(7, "Unknown", null))

        idleUntil { viewModel.isLoading.value == false }
        assertNull(viewModel.errorMessage.value)
        assertTrue(repository().getMedias()[MediaType.MEDIA]!!.value.isEmpty())
        assertEquals(emptyList<Media>(), repository().getMusicMedias("7", MediaType.SOUND).blockingGet())
    }

    @Test
    fun mediaDtoTellsImagesFromVideosAndFindsDownloadedFiles() {
        RuntimeEnvironment.getApplication()
        // A URL is a favourite when it is in the list given to toData. A .png URL gives IMAGE,
        // while an .mp4 URL and a null URL both give VIDEO.
        val image = MediaDto(1, "forest", forestUrl).toData(listOf(forestUrl))
        assertEquals(BackgroundType.IMAGE, image.mediaType)
        assertTrue(image.isFavorite)
        assertEquals(DownloadState.NONE, image.downloadState)
        assertNull(image.localPath)
        assertEquals(BackgroundType.VIDEO, MediaDto(2, "river", "http://h/river.mp4").toData(emptyList()).mediaType)
        assertEquals(BackgroundType.VIDEO, MediaDto(3, "none", null).toData(emptyList()).mediaType)

        // Once the file has been downloaded ahead, toData finds it: the state becomes DOWNLOADED
        // and localPath points to that file.
        val file = preDownload("media/Nature/forest.png")
        val downloaded = MediaDto(1, "forest", forestUrl).toData(emptyList())
        assertEquals(DownloadState.DOWNLOADED, downloaded.downloadState)
        assertEquals(file.path, downloaded.localPath)
        assertTrue(downloaded.isLocalValidPath)
    }

    @Test
    fun favoritesToggleMarkTheItemsFilterThemAndOutliveARestart() {
        val repository = repository()
        repository.getMedias("1", MediaType.MEDIA).blockingGet()
        val shown = repository.getMedias()[MediaType.MEDIA]!!

        // setFavorite toggles the URL and returns the whole list of favourites. Here the URL is
        // added, and the second call below removes it and returns an empty list. The live list
        // follows each change: forest true, river false.
        assertEquals(listOf(forestUrl), repository.setFavorite(forestUrl, MediaType.MEDIA))
        assertEquals(listOf(true, false), shown.value.map { it.isFavorite })
        // showFavorites(true) narrows the live list to favourites, and false brings back both
        // items.
        repository.showFavorites(true, MediaType.MEDIA)
        assertEquals(listOf("forest"), shown.value.map { it.title })
        repository.showFavorites(false, MediaType.MEDIA)
        assertEquals(2, shown.value.size)

        // Initialising Hawk again and reading a new LocalStorage shows that the favourite was
        // persisted, not only held in memory.
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        assertEquals(listOf(forestUrl), LocalStorage().favorites)

        assertEquals(emptyList<String>(), repository.setFavorite(forestUrl, MediaType.MEDIA))
        assertEquals(listOf(false, false), shown.value.map { it.isFavorite })
    }
}
