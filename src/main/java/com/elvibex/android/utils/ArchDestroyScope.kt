/*
 * Wraps a coroutine scope that follows a Lifecycle. When the lifecycle reaches ON_DESTROY, its
 * child jobs are cancelled and it reports itself not alive. Each registered callback then runs
 * once, and the callback list is emptied. It counts as alive only from ON_CREATE onward.
 */
package com.elvibex.android.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

/**
 * Coroutine scope that cancels its children and notifies observers when the lifecycle is destroyed.
 */
class ArchDestroyScope(lifecycle: Lifecycle, context: CoroutineScope = MainScope()) :
    CoroutineScope by context, LifecycleObserver, LifecycleScope {
    private var alive: Boolean = false
    private val observers = ArrayList<() -> Unit>()

    init {
        lifecycle.addObserver(this)
    }

    override fun getScope(): CoroutineScope {
        return this
    }

    override fun isAlive(): Boolean {
        return alive
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        alive = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Only the children are cancelled, so the scope's own Job stays active and launches made
        // after a destroy still run.
        coroutineContext.cancelChildren()
        alive = false
        // Callbacks run after alive is already false, so any of them that checks isAlive sees the
        // destroyed state.
        observers.forEach { fn -> fn() }
        observers.clear()
    }

    override fun addObserver(observer: () -> Unit) {
        this.observers.add(observer)
    }

    override fun removeObserver(observer: () -> Unit) {
        this.observers.remove(observer)
    }

    override fun clearObservers() {
        this.observers.clear()
    }


}
