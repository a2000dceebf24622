/*
 * Kind of media, choosing between the image and video renderer factories.
 */
package com.garrerex.chromakey.renderer

enum class MediaType {
    IMAGE,
    VIDEO,
}
