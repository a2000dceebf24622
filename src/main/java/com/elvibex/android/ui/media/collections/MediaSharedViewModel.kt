package com.elvibex.android.ui.media.collections

import androidx.lifecycle.MutableLiveData

import com.elvibex.android.data.model.Category
import com.elvibex.android.extensions.with
import com.elvibex.android.repository.MediaType
import com.elvibex.android.repository.Repository
import com.elvibex.android.ui.base.BaseViewModel

/**
 * Keeps the favorite-mode flag and loads a category's media through the repository. Progress and
 * failures are reported on isLoading and errorMessage. toggleFavorites flips the flag and tells
 * the repository to filter favorites, while clearFavorites resets the flag and clears the
 * repository's media.
 */
class MediaSharedViewModel(private val repo: Repository) : BaseViewModel() {

    private var favoriteMode = MutableLiveData(false)

    fun isFavoriteMode(): MutableLiveData<Boolean> {
        return favoriteMode
    }

    fun setFavoriteMode(isFavoriteMode: MutableLiveData<Boolean>) {
        favoriteMode = isFavoriteMode
    }

    fun toggleFavorites() {
        // The !! relies on favoriteMode starting as false. For example, false becomes true, and
        // the repository gets showFavorites(true).
        val isFavorite = favoriteMode.value!!.not()
        repo.showFavorites(isFavorite, MediaType.MEDIA)
        favoriteMode.postValue(isFavorite)
    }

    fun clearFavorites() {
        favoriteMode.postValue(false)
        repo.clearMedia(MediaType.MEDIA)
    }

    fun getMedias(selectedCategory: Category) {
        // The category id is passed as a string. Loading is switched on at subscription and off on
        // success or error.
        val disposable = repo.getMedias(selectedCategory.categoryId.toString(), MediaType.MEDIA)
            .with()
            .doOnSubscribe {
                isLoading.value = true
            }
            .doOnSuccess {
                isLoading.value = false
            }
            .doOnError {
                isLoading.value = false
            }
            .subscribe(
                {

                },
                {
                    // The fragment toasts this message and then resets it to null.
                    errorMessage.apply {
                        value = it.localizedMessage
                    }
                    isLoading.postValue(false)
                }
            )
        addToDisposable(disposable)
    }
}
