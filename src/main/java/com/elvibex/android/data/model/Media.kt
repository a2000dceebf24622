/*
 * Mutable media model shared by images and videos; its companion decides whether a URL is an image
 * from its last extension.
 */
package com.elvibex.android.data.model

import android.media.Image
import java.util.Locale

data class Media(
        var id: Int,
        var title: String,
        var filePath: String,
        var localPath: String?,
        var image: Image?,
        var mediaType: BackgroundType,
        var soundType: SoundType,
        var downloadState: DownloadState,
        var isAudioPlaying: Boolean,
        var downloadProgress: Long,
        var filePathIsImage: Boolean,
        var isLocalValidPath: Boolean,
        var isFavorite: Boolean
) {
    companion object {
        fun uriIsImage(url: String): Boolean {
            // Takes the text from the last dot onward and compares it in lowercase, so "a.b.JPG"
            // gives ".jpg" and matches; a URL without a dot returns false.
            if (url.contains(".")) {
                val ext = url.substring(url.lastIndexOf("."))
                // Locale.ROOT keeps the lowercasing independent of the device locale.
                return ext.toLowerCase(Locale.ROOT) == ".png" ||
                        ext.toLowerCase(Locale.ROOT) == ".jpg" ||
                        ext.toLowerCase(Locale.ROOT) == ".jpeg" ||
                        ext.toLowerCase(Locale.ROOT) == ".gif"
            }
            return false
        }
    }
}
