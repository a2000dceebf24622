package com.elvibex.android.utils

import kotlinx.coroutines.CoroutineScope

/**
 * A coroutine scope bound to a lifecycle, with callbacks run when that lifecycle ends.
 */
interface LifecycleScope {
    fun getScope(): CoroutineScope

    fun isAlive(): Boolean

    fun addObserver(observer: () -> Unit)

    fun removeObserver(observer: () -> Unit)

    fun clearObservers()
}
