/*
 * Fetches media categories from the repository and publishes them as LiveData. While the request
 * runs, it raises the inherited loading flag and clears it again on success or failure.
 */
package com.elvibex.android.ui.media.category

import androidx.lifecycle.MutableLiveData
import com.elvibex.android.data.model.Category
import com.elvibex.android.extensions.with
import com.elvibex.android.repository.Repository
import com.elvibex.android.ui.base.BaseViewModel

class MediaCategoryViewModel(
    private val repository: Repository
) : BaseViewModel() {

    val categories = MutableLiveData<List<Category>>()

    fun getMediaCategories(){
        repository.getMediaCategories()
            .with()
            .doOnSubscribe { isLoading().value = true }
            .doOnSuccess { isLoading().value = false }
            .doOnError { isLoading().value = false }
            .subscribe({
                // A null result is published as an empty list, so observers never receive null.
                categories.postValue(it ?: emptyList())
            }, {
                // The message is shown by the fragment, which then resets it.
                errorMessage.value = it.localizedMessage
                isLoading().postValue(false)
            }).addToDisposable()
    }

}
