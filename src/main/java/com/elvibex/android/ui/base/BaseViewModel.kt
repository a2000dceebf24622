package com.elvibex.android.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A ViewModel that is also a coroutine scope on the main thread; its coroutines and Rx
 * subscriptions end in onCleared.
 */
abstract class BaseViewModel : ViewModel(), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    private val disposables = CompositeDisposable()

    /**
     * Fields, so that callers may read them as properties or through isLoading() and
     * getErrorMessage() alike.
     */
    @JvmField
    val isLoading = MutableLiveData<Boolean>()

    @JvmField
    val errorMessage = MutableLiveData<String>()

    fun isLoading(): MutableLiveData<Boolean> = isLoading

    fun getErrorMessage(): MutableLiveData<String> = errorMessage

    fun addToDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    @JvmName("addReceiverToDisposable")
    protected fun Disposable.addToDisposable() = addToDisposable(this)

    override fun onCleared() {
        disposables.clear()
        cancel()
        super.onCleared()
    }
}
