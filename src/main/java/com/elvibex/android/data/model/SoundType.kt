/*
 * Enumerates sound kinds; currently SOUND is the only constant.
 */
package com.elvibex.android.data.model

enum class SoundType {
    SOUND
}
