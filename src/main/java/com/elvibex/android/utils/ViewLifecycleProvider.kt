package com.elvibex.android.utils

import androidx.lifecycle.Lifecycle

/**
 * Gives a Lifecycle that follows a fragment's view.
 */
interface ViewLifecycleProvider {
    fun lifecycle(fragment: FragmentCustomLifecycleOwner): Lifecycle
}
