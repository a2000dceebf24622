/*
 * Converts a media DTO into the Media model: it classifies s3_url as image or video by extension,
 * checks for a local copy through FileUtils, and marks favorites by URL.
 */
package com.elvibex.android.data.dto

import com.elvibex.android.data.model.BackgroundType
import com.elvibex.android.data.model.DownloadState
import com.elvibex.android.data.model.Media
import com.elvibex.android.data.model.SoundType
import com.elvibex.android.utils.FileUtils

data class MediaDto(val id: Int,
                    val title: String,
                    val s3_url: String?) {
    private fun filePathIsImage(): Boolean {
        // A null or empty URL is never an image, so it maps to VIDEO.
        if (s3_url.isNullOrEmpty()) {
            return false
        }
        return Media.uriIsImage(s3_url)
    }

    fun toData(favorites: List<String>): Media {
        val isImage = filePathIsImage()
        val localFilePath = FileUtils.getMediaLocalFilePath(s3_url)
        // The local path counts only when it is non-null and fileExists confirms it; otherwise
        // localPath is null and the state is NONE.
        var mediaIsValid = false
        if (localFilePath != null) {
            mediaIsValid = FileUtils.fileExists(localFilePath)
        }

        // A null s3_url becomes an empty string, both as filePath and in the favorites lookup.
        return Media(
            id,
            title,
            s3_url ?: "",
            if (mediaIsValid) localFilePath else null,
            image = null,
            mediaType = if (isImage) BackgroundType.IMAGE else BackgroundType.VIDEO,
            soundType = SoundType.SOUND,
            downloadState = if (mediaIsValid) DownloadState.DOWNLOADED else DownloadState.NONE,
            isAudioPlaying = false,
            downloadProgress = 0L,
            filePathIsImage = isImage,
            isLocalValidPath = mediaIsValid,
            isFavorite = favorites.contains(s3_url ?: "")
        )
    }
}
