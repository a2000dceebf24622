/*
 * Loads the music categories from the repository and publishes them through LiveData. The base
 * loading flag is raised on subscribe and cleared on success or error, and a failure's localized
 * message is written to the base error message. The subscription is handed to addToDisposable so
 * the base class holds it.
 */
package com.elvibex.android.ui.sound.category

import androidx.lifecycle.MutableLiveData
import com.elvibex.android.data.model.Category
import com.elvibex.android.extensions.with
import com.elvibex.android.repository.Repository
import com.elvibex.android.ui.base.BaseViewModel

class SoundCategoryViewModel(
    private val repository: Repository
) : BaseViewModel() {

    /**
     * Stays unset until the first successful load, then receives the whole list the repository
     * emitted.
     */
    val categories = MutableLiveData<List<Category>>()

    fun getMusicCategories() {
        val disposable = repository.getMusicCategories()
            .with()
            .doOnSubscribe {
                isLoading().value = true
            }
            .doOnSuccess {
                isLoading().value = false
            }
            .doOnError {
                isLoading().value = false
            }
            .subscribe({
                categories.postValue(it)
            }, {
                getErrorMessage().value = it.localizedMessage
                // doOnError has already cleared the flag on this path, so after a failure it ends
                // up false either way.
                isLoading().postValue(false)
            })

        addToDisposable(disposable)
    }

}
