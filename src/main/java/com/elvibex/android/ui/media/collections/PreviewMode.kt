/*
 * Lists the preview pages in tab order, each with its tab title.
 */
package com.elvibex.android.ui.media.collections

enum class PreviewMode(val title: String) {
    VIDEO("Video Preview"),
    PHOTO("Photo Preview"),
    DOWNLOADED("Downloaded")
}
