package com.elvibex.android.utils

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.databinding.BindingAdapter
import com.elvibex.android.R
import com.elvibex.android.data.model.DownloadState
import com.elvibex.android.data.model.Media

/**
 * Binding adapters of the media rows (item_video_preview, item_sound_preview).
 */
object MediaBinding {

    /**
     * The delete icon: shown only for a downloaded item.
     */
    @JvmStatic
    @BindingAdapter("showImage")
    fun showImage(view: ImageView, isLocalValidPath: Boolean) {
        view.visibility = if (isLocalValidPath) View.VISIBLE else View.GONE
    }

    /**
     * The download icon: hidden once the item is downloaded or downloading.
     */
    @JvmStatic
    @BindingAdapter("isLocalValidPath", "downloadState")
    fun hideImage(view: ImageView, isLocalValidPath: Boolean, downloadState: DownloadState?) {
        val hide = isLocalValidPath || downloadState == DownloadState.DOWNLOADING
        view.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * The download progress, shown while the item downloads.
     */
    @JvmStatic
    @BindingAdapter("bindProgress")
    fun bindProgress(view: ProgressBar, media: Media?) {
        val downloading = media?.downloadState == DownloadState.DOWNLOADING
        view.visibility = if (downloading) View.VISIBLE else View.GONE
        view.progress = media?.downloadProgress?.toInt() ?: 0
    }

    @JvmStatic
    @BindingAdapter("isPlaying")
    fun isPlaying(view: ImageView, isAudioPlaying: Boolean) {
        view.setImageResource(if (isAudioPlaying) R.drawable.ic_pause else R.drawable.ic_play)
    }
}
