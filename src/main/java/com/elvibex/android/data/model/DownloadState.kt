/*
 * Download status; MediaDto picks DOWNLOADED if a local file exists, else NONE.
 */
package com.elvibex.android.data.model

enum class DownloadState {
    NONE,
    DOWNLOADING,
    DOWNLOADED
}
