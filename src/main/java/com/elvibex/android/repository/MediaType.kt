/*
 * Keys that keep the repository's media and sound states apart.
 */
package com.elvibex.android.repository

enum class MediaType {
    MEDIA, SOUND
}
