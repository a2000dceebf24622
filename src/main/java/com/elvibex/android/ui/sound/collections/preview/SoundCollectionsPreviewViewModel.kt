/*
 * Keeps one LiveData list of sound media per PreviewMode, each filled by a collector that
 * subscribe starts on the repository's sound flow. Favoriting, play toggling, downloads and
 * deletions go to the repository as modified Media copies, and the LiveData lists change only when
 * that flow emits. Download updates look up their item in the mode's current list, so subscribe
 * must have delivered a list for that mode first.
 */
package com.elvibex.android.ui.sound.collections.preview

import androidx.lifecycle.MutableLiveData

import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.elvibex.android.data.model.DownloadState
import com.elvibex.android.data.model.Media
import com.elvibex.android.data.model.SoundType
import com.elvibex.android.repository.MediaType
import com.elvibex.android.repository.Repository
import com.elvibex.android.ui.base.BaseViewModel
import com.elvibex.android.ui.sound.collections.PreviewMode
import com.elvibex.android.utils.FileUtils

import java.io.File

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SoundCollectionsPreviewViewModel(private val repository: Repository) :
    BaseViewModel() {
    val soundMap = mutableMapOf<PreviewMode, MutableLiveData<List<Media>>>(
        PreviewMode.PREVIEW to MutableLiveData(),
        PreviewMode.DOWNLOADED to MutableLiveData()
    )
    private val collectors = mutableMapOf<PreviewMode, Job>()

    fun subscribe(mode: PreviewMode) {
        // Collection runs in this view model's scope; each call replaces that mode's collector,
        // which posts to that mode's LiveData.
        collectors[mode]?.cancel()
        // The !! requires the repository map to hold a SOUND flow, otherwise this call throws.
        collectors[mode] = repository.getMedias()[MediaType.SOUND]!!.onEach {
            soundMap[mode]!!.postValue(filteredList(mode, it))
        }.launchIn(this)
    }

    private fun filteredList(
        mode: PreviewMode,
        mediaList: List<Media>
    ): List<Media> {
        // An item can appear in both lists, since DOWNLOADED checks only isLocalValidPath and
        // PREVIEW checks only soundType.
        return when (mode) {
            PreviewMode.DOWNLOADED -> {
                mediaList.filter { it.isLocalValidPath }
            }
            PreviewMode.PREVIEW -> {
                mediaList.filter { it.soundType == SoundType.SOUND }
            }
        }
    }

    fun setFavorite(path: String) {
        repository.setFavorite(path, MediaType.SOUND)
    }

    fun onSelectedAudio(data: Media) {
        // The copy flips isAudioPlaying while data itself stays unchanged, and only the repository
        // receives the new value.
        data.copy(isAudioPlaying = !data.isAudioPlaying).also {
            repository.updateSound(it, MediaType.SOUND)
        }
    }

    fun downloadFile(data: Media, mode: PreviewMode) {
        // The guard reads the caller's copy, so a second tap on an item already marked DOWNLOADING
        // starts no new download.
        if (DownloadState.DOWNLOADING == data.downloadState) return
        updateDownloadState(data.id, 0, mode, DownloadState.DOWNLOADING)

        val directoryPath = FileUtils.getVideoSavePath()
        val fileName = FileUtils.getFileNameFromURL(data.filePath)
        PRDownloader.download(data.filePath, directoryPath, fileName)
            .build()
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress) {
                    // Integer division truncates: 512 of 2048 bytes gives 25 and 999 of 1000 gives
                    // 99, so 100 is reported only by onDownloadComplete.
                    val percent =
                        progress.currentBytes * 100 / progress.totalBytes
                    updateDownloadState(data.id, percent, mode, DownloadState.DOWNLOADING)
                }
            })
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    updateDownloadState(
                        data.id,
                        100,
                        mode,
                        DownloadState.DOWNLOADED,
                        FileUtils.getMediaLocalFilePath(data.filePath)
                    )
                }

                override fun onError(error: Error) {
                    // A failed download resets progress to 0 and, because localPath defaults to
                    // null, clears any stored local path.
                    updateDownloadState(data.id, 0, mode, DownloadState.NONE)
                }
            })
    }

    fun updateDownloadState(
        id: Int,
        progress: Long,
        mode: PreviewMode,
        state: DownloadState = DownloadState.DOWNLOADING,
        localPath: String? = null
    ) {
        // Nothing happens if the mode has no list yet or the id is not in it.
        this.soundMap[mode]?.value?.find { it.id == id }?.let {
            repository.update(
                it.copy(localPath = localPath, downloadState = state, downloadProgress = progress, isLocalValidPath = state == DownloadState.DOWNLOADED),
                MediaType.SOUND
            )
        }
    }

    fun removeFile(data: Media,mode: PreviewMode) {
        data.localPath?.let {
            val file = File(it)
            // A missing file leaves the stored download state untouched.
            if (!file.exists())return
            if (file.delete()) {
                updateDownloadState(data.id,0, mode,DownloadState.NONE)
            } else {
                println("file not Deleted :" + it)
            }
        }
    }

}
