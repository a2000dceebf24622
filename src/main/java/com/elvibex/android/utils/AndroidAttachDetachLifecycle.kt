package com.elvibex.android.utils

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Lifecycle owner that follows the fragment's view, from view creation to view destruction.
 */
class AndroidAttachDetachLifecycle : FragmentLifecycle, LifecycleOwner {
    /**
     * The registry starts in INITIALIZED and moves only when the fragment callbacks below push
     * events.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    override fun viewCreated(fragment: Fragment, view: View) {
        /**
         *  view created happens after create state
         *  view destroyed happens before on `destroy` state but after `stop` state
         *  @see [androidx.fragment.app.Fragment]
         */
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun start(fragment: Fragment) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun resume(fragment: Fragment) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun pause(fragment: Fragment) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun stop(fragment: Fragment) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /**
     * View destruction is reported as ON_DESTROY, so observers stop with the view, not with the
     * fragment.
     */
    override fun viewDestroyed(fragment: Fragment) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }
}
