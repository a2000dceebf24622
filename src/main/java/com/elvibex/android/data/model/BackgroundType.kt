/*
 * Image or video; MediaDto picks one from the file extension.
 */
package com.elvibex.android.data.model

enum class BackgroundType {
    VIDEO,
    IMAGE
}
