package com.garrerex.chromakey.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun <T> LiveData<T>.awaitFirst(): T {
    return suspendCancellableCoroutine { cont ->
        lateinit var observer: Observer<T>
        observer = Observer<T> {
            // Only the first value is taken: the observer removes itself, and a continuation may
            // resume only once; a second resume would throw.
            removeObserver(observer)
            if (cont.isActive) {
                cont.resume(it)
            }
        }
        // LiveData requires this call on the main thread.
        observeForever(observer)
        cont.invokeOnCancellation {
            // Observers must be removed on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                removeObserver(observer)
            }
        }
    }
}
