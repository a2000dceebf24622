package com.elvibex.android.utils

import android.view.View
import androidx.fragment.app.Fragment

/**
 * The moments of a fragment's view that FragmentCustomLifecycleOwner hands to what was added to it.
 */
interface FragmentLifecycle {
    fun viewCreated(fragment: Fragment, view: View)

    fun start(fragment: Fragment)

    fun resume(fragment: Fragment)

    fun pause(fragment: Fragment)

    fun stop(fragment: Fragment)

    fun viewDestroyed(fragment: Fragment)
}
