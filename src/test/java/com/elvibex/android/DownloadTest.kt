/*
 * Drives downloads and removals through the media and sound collection view models and watches
 * their LiveData lists. Each test first blocks on the repository's fetch for category 1. It then
 * subscribes the tabs it reads, waits for their lists and records one item's download states with
 * statesOf. Last, it starts a download or removal and checks the order of states, the Downloaded
 * tab and the file on disk.
 */
package com.elvibex.android

import androidx.lifecycle.MutableLiveData
import com.elvibex.android.data.model.DownloadState
import com.elvibex.android.data.model.Media
import com.elvibex.android.repository.MediaType
import com.elvibex.android.repository.Repository
import com.elvibex.android.ui.media.collections.PreviewMode
import com.elvibex.android.ui.media.collections.preview.MediaCollectionsPreviewViewModel
import com.elvibex.android.ui.sound.collections.preview.SoundCollectionsPreviewViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import com.elvibex.android.ui.sound.collections.PreviewMode as SoundPreviewMode

class DownloadTest : AppTest() {

    /**
     * Every state the item goes through in the list, in order.
     */
    private fun statesOf(list: MutableLiveData<List<Media>>, title: String): List<DownloadState> {
        // The returned list keeps growing after the call because the observer is never removed,
        // and the tests read it later. A state is added only when it differs from the last one, so
        // repeated emissions with the same state give one entry, and an emission without the item
        // adds nothing.
        val states = mutableListOf<DownloadState>()
        list.observeForever { items ->
            items.firstOrNull { it.title == title }?.downloadState?.let { if (states.lastOrNull() != it) states += it }
        }
        return states
    }

    /**
     * Throws, failing the test, if the list has no value yet or holds no item with that title.
     */
    private fun MutableLiveData<List<Media>>.item(title: String) = value!!.first { it.title == title }

    @Test
    fun aBackgroundDownloadsIntoTheDownloadedTabAndIsRemovedAgain() {
        val viewModel = startApp().getViewModel<MediaCollectionsPreviewViewModel>()
        // Blocks on the repository's fetch of category 1 before subscribing. RepositoryTest shows
        // that this fetch fills repository.getMedias()[MEDIA].
        GlobalContext.get().koin.get<Repository>().getMedias("1", MediaType.MEDIA).blockingGet()
        viewModel.subscribe(PreviewMode.PHOTO)
        viewModel.subscribe(PreviewMode.DOWNLOADED)
        val photos = viewModel.mediaMap.getValue(PreviewMode.PHOTO)
        val downloaded = viewModel.mediaMap.getValue(PreviewMode.DOWNLOADED)
        // Only forest is in the photo tab, since river turns up in the video tab's one-item list.
        idleUntil { photos.value?.size == 1 }
        val states = statesOf(photos, "forest")

        viewModel.downloadFile(photos.item("forest"), PreviewMode.PHOTO)
        idleUntil { downloaded.value?.size == 1 }

        assertEquals(listOf(DownloadState.NONE, DownloadState.DOWNLOADING, DownloadState.DOWNLOADED), states)
        val item = downloaded.item("forest")
        // A finished download reports 100 as its downloadProgress, and its local copy is byte for
        // byte the catalogue file.
        assertEquals(100L, item.downloadProgress)
        assertTrue(File(item.localPath!!).readBytes().contentEquals(File(catalogue, "media/Nature/forest.png").readBytes()))

        // Removed with the PHOTO tab as argument, while the track test passes DOWNLOADED. Both
        // empty the Downloaded tab and reset the state, and here the file is also deleted.
        viewModel.removeFile(item, PreviewMode.PHOTO)
        idleUntil { downloaded.value!!.isEmpty() }
        assertEquals(DownloadState.NONE, photos.item("forest").downloadState)
        assertFalse(File(item.localPath!!).exists())
    }

    @Test
    fun aTrackDownloadsIntoTheDownloadedTabAndIsRemovedAgain() {
        val viewModel = startApp().getViewModel<SoundCollectionsPreviewViewModel>()
        GlobalContext.get().koin.get<Repository>().getMusicMedias("1", MediaType.SOUND).blockingGet()
        viewModel.subscribe(SoundPreviewMode.PREVIEW)
        viewModel.subscribe(SoundPreviewMode.DOWNLOADED)
        val preview = viewModel.soundMap.getValue(SoundPreviewMode.PREVIEW)
        val downloaded = viewModel.soundMap.getValue(SoundPreviewMode.DOWNLOADED)
        // Both rain and wind are in the preview tab.
        idleUntil { preview.value?.size == 2 }
        val states = statesOf(preview, "rain")

        viewModel.downloadFile(preview.item("rain"), SoundPreviewMode.PREVIEW)
        idleUntil { downloaded.value?.size == 1 }

        assertEquals(listOf(DownloadState.NONE, DownloadState.DOWNLOADING, DownloadState.DOWNLOADED), states)
        val item = downloaded.item("rain")
        assertEquals(2000L, File(item.localPath!!).length())

        viewModel.removeFile(item, SoundPreviewMode.DOWNLOADED)
        idleUntil { downloaded.value!!.isEmpty() }
        assertEquals(DownloadState.NONE, preview.item("rain").downloadState)
    }

    @Test
    fun aDownloadTheServerRefusesEndsBackInNone() {
        val viewModel = startApp().getViewModel<MediaCollectionsPreviewViewModel>()
        GlobalContext.get().koin.get<Repository>().getMedias("1", MediaType.MEDIA).blockingGet()
        viewModel.subscribe(PreviewMode.VIDEO)
        val videos = viewModel.mediaMap.getValue(PreviewMode.VIDEO)
        idleUntil { videos.value?.size == 1 }
        val states = statesOf(videos, "river")
        // Deleting the catalogue file is what makes the server refuse. The wait is on the count of
        // states because the Downloaded tab never gets an item.
        File(catalogue, "media/Nature/river.mp4").delete()

        viewModel.downloadFile(videos.item("river"), PreviewMode.VIDEO)
        idleUntil { states.size == 3 }

        assertEquals(listOf(DownloadState.NONE, DownloadState.DOWNLOADING, DownloadState.NONE), states)
        // The video save folder is empty, so a refused download leaves no partial file behind.
        assertTrue(File(com.elvibex.android.utils.FileUtils.getVideoSavePath()).list()!!.isEmpty())
    }
}
