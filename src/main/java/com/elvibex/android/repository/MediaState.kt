/*
 * Holds one media type's loaded items; list returns only favorites while showFavorites is true.
 */
package com.elvibex.android.repository

import com.elvibex.android.data.model.Media

data class MediaState(
    val showFavorites: Boolean,
    val medias: List<Media>,
) {
    val list: List<Media>
        get() {
            return if (showFavorites) medias.filter { it.isFavorite } else medias
        }
}
