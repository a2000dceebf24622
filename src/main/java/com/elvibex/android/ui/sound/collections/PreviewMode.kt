/*
 * Modes of the collection tabs, each with its tab title.
 */
package com.elvibex.android.ui.sound.collections

enum class PreviewMode(val title: String) {
    PREVIEW("Preview"),
    DOWNLOADED("Downloaded"),
}
