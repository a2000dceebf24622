/*
 * Builds a fresh AndroidAttachDetachLifecycle on each call, registers it with the fragment and
 * returns its Lifecycle.
 */
package com.elvibex.android.utils

import androidx.lifecycle.Lifecycle

class ArchViewLifecycleProvider : ViewLifecycleProvider {
    override fun lifecycle(fragment: FragmentCustomLifecycleOwner): Lifecycle {
        return AndroidAttachDetachLifecycle().apply {
            fragment.addToLifecycle(this)
        }.lifecycle
    }
}
