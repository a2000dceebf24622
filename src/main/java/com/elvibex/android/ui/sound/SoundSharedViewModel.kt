/*
 * Holds sound-screen state shared between views: a favorites-only flag that is mirrored to the
 * repository, and music items loaded for a chosen category, with loading and error state reported
 * through the base view model.
 */
package com.elvibex.android.ui.sound

import androidx.lifecycle.MutableLiveData

import com.elvibex.android.data.model.Category
import com.elvibex.android.extensions.with
import com.elvibex.android.repository.MediaType
import com.elvibex.android.repository.Repository
import com.elvibex.android.ui.base.BaseViewModel

class SoundSharedViewModel(
    private val repo : Repository
) : BaseViewModel() {
    var isFavoriteMode = MutableLiveData(false)
    fun toggleFavorites() {
        // The flag starts as false, so the !! holds as long as nothing posts null; the new value
        // is sent to the repository for SOUND before it is posted.
        val newValue = isFavoriteMode.value!!.not()
        repo.showFavorites(newValue, MediaType.SOUND)
        isFavoriteMode.postValue(newValue)
    }
    fun clearFavorites() {
        // Turns off the favorites-only flag before the SOUND media is cleared.
        isFavoriteMode.postValue(false)
        repo.clearMedia(MediaType.SOUND)
    }
    fun getMedias(selectedCategory: Category) {
        repo.getMusicMedias(selectedCategory.categoryId.toString(),MediaType.SOUND)
            .with()
            .doOnSubscribe { isLoading().value = true }
            .doOnSuccess { isLoading().value = false }
            .doOnError { isLoading().value = false }
            .subscribe({}, {
                errorMessage.value = it.localizedMessage
                isLoading().postValue(false)
            }).apply(::addToDisposable)
    }
}
