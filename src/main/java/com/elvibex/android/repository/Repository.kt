/*
 * Fetches categories and media from the Api and keeps a separate MediaState and output flow for
 * each MediaType. The MediaState sits in an AtomicReference and is the source of truth. Every
 * mutator builds a new state, stores it, then calls postValues, which copies the state's filtered
 * list into that type's MutableStateFlow. As a result, observers of the flow see only favorites
 * while that flag is on. Favorites are file paths kept in localStorage and are matched against
 * each item's filePath.
 */
package com.elvibex.android.repository

import com.elvibex.android.data.db.LocalStorage
import com.elvibex.android.data.model.Category
import com.elvibex.android.data.model.Media
import com.elvibex.android.data.restapi.Api

import io.reactivex.Single

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.flow.MutableStateFlow

class Repository(
    private val api: Api,
    private val localStorage: LocalStorage
) {
    /**
     * Output flows, each starting empty; they change only through postValues, so they never hold
     * the unfiltered list while the favorites filter is on.
     */
    private val medias: Map<MediaType, MutableStateFlow<List<Media>>> = mapOf(
        MediaType.MEDIA to MutableStateFlow(emptyList()),
        MediaType.SOUND to MutableStateFlow(emptyList()),
    )
    /**
     * Both maps hold exactly the two enum keys, so the !! lookups below always find an entry.
     */
    private val mediaState: Map<MediaType, AtomicReference<MediaState>> = mapOf(
        MediaType.MEDIA to AtomicReference(MediaState(false, emptyList())),
        MediaType.SOUND to AtomicReference(MediaState(false, emptyList())),
    )

    fun getMedias(): Map<MediaType, MutableStateFlow<List<Media>>> = medias

    /**
     * Puts data in place of the item with the same id and turns off isAudioPlaying on every other
     * item. For example, with A playing and B idle, passing B as playing leaves A stopped and B
     * playing.
     */
    fun updateSound(data: Media, type: MediaType) {
        mediaState[type]!!.set(mediaState[type]!!.get().copy(medias = mediaState[type]!!.get().medias.map {
            if (it.id == data.id) data else {
                if (it.isAudioPlaying) it.copy(isAudioPlaying = false) else it
            }
        }))
        postValues(type)
    }

    /**
     * Unlike updateSound, other items keep their playing flag; an id that matches nothing leaves
     * the list unchanged but still reposts it.
     */
    fun update(data: Media, type: MediaType) {
        mediaState[type]!!.set(mediaState[type]!!.get().copy(medias = mediaState[type]!!.get().medias.map {
            if (it.id == data.id) data else it
        }))
        postValues(type)
    }

    /**
     * The reset also switches the favorites filter off, so the next load starts unfiltered.
     */
    fun clearMedia(type: MediaType) {
        mediaState[type]!!.set(MediaState(false, emptyList()))
        postValues(type)
    }

    private fun postValues(type: MediaType) {
        medias[type]!!.value = mediaState[type]!!.get().list
    }

    /**
     * Only the flag changes and the full list stays stored, so switching back to false restores
     * every item.
     */
    fun showFavorites(show: Boolean, type: MediaType) {
        mediaState[type]!!.set(mediaState[type]!!.get().copy(showFavorites = show))
        postValues(type)
    }

    fun getMusicCategories(): Single<List<Category>?> {
        return api.getMusicCategories(mapOf("type" to "get_music_category")).map {
            // An empty list when the call fails, status isn't "Success", or data is null or empty:
            // RxJava 2 carries no null, so a null here would end in an error instead.
            if (it.isSuccessful && it.body()?.status == "Success" && it.body()?.data.isNullOrEmpty().not()) {
                it.body()?.data?.map { node ->
                    node.toData()
                }
            } else emptyList()
        }
    }

    /**
     * Same success checks as getMusicCategories; only the request type differs.
     */
    fun getMediaCategories(): Single<List<Category>?> {
        return api.getMediaCategories(mapOf("type" to "get_category")).map {
            if (it.isSuccessful && it.body()?.status == "Success" && it.body()?.data.isNullOrEmpty().not()) {
                it.body()?.data?.map { node ->
                    node.toData()
                }
            } else emptyList()
        }
    }

    /**
     * On success, marks items using the stored favorite paths, saves them as this type's state
     * (keeping showFavorites), and posts them before emitting. On failure the stored state is left
     * untouched.
     */
    fun getMedias(categoryId: String, type: MediaType): Single<List<Media>?> {
        return api.getMedias(mapOf("type" to "get_small_assets", "category_id" to categoryId)).map {
            if (it.isSuccessful && it.body()?.status == "Success" && it.body()?.data.isNullOrEmpty().not()) {
                val favorites = getFavorites()
                with(it.body()?.data?.map { node ->
                    node.toData(favorites)
                }) {
                    this?.let { mediaList ->
                        mediaState[type]!!.set(mediaState[type]!!.get().copy(medias = mediaList))
                        postValues(type)
                        mediaList
                    }
                }
            } else emptyList()
        }
    }

    /**
     * Same flow as getMedias with a different request type; the result fills whichever state slot
     * type names.
     */
    fun getMusicMedias(categoryId: String, type: MediaType): Single<List<Media>?> {
        return api.getMedias(mapOf("type" to "get_music_assets", "category_id" to categoryId)).map {
            if (it.isSuccessful && it.body()?.status == "Success" && it.body()?.data.isNullOrEmpty().not()) {
                val favorites = getFavorites()
                with(it.body()?.data?.map { node ->
                    node.toData(favorites)
                }) {
                    this?.let { mediaList ->
                        mediaState[type]!!.set(mediaState[type]!!.get().copy(medias = mediaList))
                        postValues(type)
                        mediaList
                    }
                }
            } else emptyList()
        }
    }

    /**
     * Toggles path in the stored list: starting from [a], passing a gives [] and then passing b
     * gives [b].
     */
    fun setFavorite(path: String, type: MediaType): ArrayList<String> {
        val favorites = localStorage.favorites
        if (favorites.contains(path)) {
            favorites.remove(path)
        } else {
            favorites.add(path)
        }
        localStorage.favorites = favorites
        // Reads the list back so the marks and the return value both reflect what localStorage now
        // holds.
        val copy = localStorage.favorites
        // Every loaded item's isFavorite is recomputed by filePath, not only the toggled one.
        mediaState[type]!!.set(mediaState[type]!!.get().copy(medias = mediaState[type]!!.get().medias.map {
            it.copy(isFavorite = copy.contains(it.filePath))
        }))
        postValues(type)
        return copy
    }

    fun getFavorites(): ArrayList<String> {
        return localStorage.favorites
    }
}
