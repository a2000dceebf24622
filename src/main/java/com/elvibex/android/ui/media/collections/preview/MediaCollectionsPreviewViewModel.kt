/*
 * Keeps three filtered views of the repository's MEDIA list (photos, videos and downloaded items)
 * and starts downloads and deletions for them. Each mode's list is fed by its own collector,
 * started in subscribe. Download and delete steps never write mediaMap directly; they pass updated
 * copies to the repository, so the lists change only as the collected flow emits again.
 * updateDownloadState reads a mode's current list, so it does nothing until that mode has been
 * subscribed and has received a value.
 */
package com.elvibex.android.ui.media.collections.preview

import androidx.lifecycle.MutableLiveData

import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.elvibex.android.data.model.BackgroundType
import com.elvibex.android.data.model.DownloadState
import com.elvibex.android.data.model.Media
import com.elvibex.android.repository.MediaType
import com.elvibex.android.repository.Repository
import com.elvibex.android.ui.base.BaseViewModel
import com.elvibex.android.ui.media.collections.PreviewMode
import com.elvibex.android.utils.FileUtils

import java.io.File

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MediaCollectionsPreviewViewModel(
    private val repository: Repository
) : BaseViewModel() {
    /**
     * One holder per PreviewMode is created up front, so the !! lookup in subscribe cannot miss
     * for any of the three modes.
     */
    val mediaMap: Map<PreviewMode, MutableLiveData<List<Media>>> = mutableMapOf(
        PreviewMode.PHOTO to MutableLiveData(),
        PreviewMode.VIDEO to MutableLiveData(),
        PreviewMode.DOWNLOADED to MutableLiveData(),
    )
    /**
     * Holds the running collector for each mode, so that subscribe can cancel the earlier job
     * before it starts a new one.
     */
    private val collectors = mutableMapOf<PreviewMode, Job>()
    fun subscribe(mode: PreviewMode) {
        // A later call for the same mode replaces its collector, so each list is posted once.
        collectors[mode]?.cancel()
        // Each emission of the full MEDIA list is filtered for this mode and then posted; the !!
        // throws if getMedias has no MEDIA entry.
        collectors[mode] = repository.getMedias()[MediaType.MEDIA]!!.onEach {
            mediaMap[mode]!!.postValue(filteredList(mode, it))
        }.launchIn(this)
    }
    private fun filteredList(mode: PreviewMode, mediaList: List<Media>): List<Media> {
        return when (mode) {
            PreviewMode.PHOTO -> mediaList.filter { it.mediaType == BackgroundType.IMAGE }
            PreviewMode.VIDEO -> mediaList.filter { it.mediaType == BackgroundType.VIDEO }
            // Keeps items of any media type whose isLocalValidPath flag is set;
            // updateDownloadState sets that flag only for the DOWNLOADED state.
            PreviewMode.DOWNLOADED -> mediaList.filter { it.isLocalValidPath }
        }
    }
    fun setFavorite(path: String) {
        repository.setFavorite(path, MediaType.MEDIA)
    }
    fun downloadFile(data: Media, mode: PreviewMode) {
        // Prevents a second start while the item is already downloading, because the state is set
        // to DOWNLOADING before the request begins.
        if (data.downloadState == DownloadState.DOWNLOADING) return
        updateDownloadState(
            id = data.id,
            progress = 0,
            mode = mode,
            state = DownloadState.DOWNLOADING
        )
        val path = FileUtils.getVideoSavePath()
        val fileName = FileUtils.getFileNameFromURL(data.filePath)
        PRDownloader.download(data.filePath, path, fileName)
            .build()
            .setOnProgressListener {
                // Gives a whole-number percentage through Long division; for example, 2,500 of
                // 10,000 bytes gives 25.
                val progress = it.currentBytes * 100 / it.totalBytes
                updateDownloadState(
                    id = data.id,
                    progress = progress,
                    mode = mode,
                    state = DownloadState.DOWNLOADING
                )
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    // The stored local path comes from the remote URL through FileUtils, not from
                    // the save path and file name given to the downloader.
                    val localPath = FileUtils.getMediaLocalFilePath(data.filePath)
                    updateDownloadState(
                        id = data.id,
                        progress = 100,
                        mode = mode,
                        state = DownloadState.DOWNLOADED,
                        localPath = localPath
                    )
                }

                override fun onError(error: Error) {
                    // A failed download goes back to NONE with progress 0 and no local path, so it
                    // can be started again.
                    updateDownloadState(
                        id = data.id,
                        progress = 0,
                        mode = mode,
                        state = DownloadState.NONE
                    )
                }
            })
    }
    fun updateDownloadState(
        id: Int,
        progress: Long,
        mode: PreviewMode,
        state: DownloadState = DownloadState.DOWNLOADING,
        localPath: String? = null,
    ) {
        // Takes the item from the mode's current list value; if nothing has been posted yet or no
        // item has this id, no update is sent. Because localPath defaults to null, every call
        // except the one on completion clears the stored path.
        mediaMap[mode]?.value
            ?.firstOrNull { it.id == id }
            ?.also {
                repository.update(
                    it.copy(
                        localPath = localPath,
                        downloadState = state,
                        downloadProgress = progress,
                        isLocalValidPath = state == DownloadState.DOWNLOADED
                    ), MediaType.MEDIA
                )
            }
    }
    fun removeFile(data: Media, mode: PreviewMode) {
        // Items with no local path are left unchanged, and a missing file is also ignored.
        val filePath = data.localPath ?: return
        val file = File(filePath)
        if (file.exists()) {
            // The NONE state clears the path and isLocalValidPath, so the item drops out of the
            // DOWNLOADED filter the next time the list is filtered.
            if (file.delete()) {
                updateDownloadState(
                    id = data.id,
                    progress = 0,
                    mode = mode,
                    state = DownloadState.NONE
                )
            } else {
                println("file not Deleted :$filePath")
            }
        }
    }
}
