/*
 * A Fragment base that forwards the view's lifecycle moments to each added FragmentLifecycle, in
 * the order they were added.
 */
package com.elvibex.android.utils

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * A Fragment that hands its view's moments to every FragmentLifecycle added to it, in the order
 * they were added.
 */
open class FragmentCustomLifecycleOwner : Fragment {
    constructor() : super()

    constructor(@LayoutRes layoutRes: Int) : super(layoutRes)

    /**
     * Entries are never removed, so each listener should be added once, or it receives every
     * moment twice.
     */
    private val lifecycles = ArrayList<FragmentLifecycle>()

    fun addToLifecycle(lifecycle: FragmentLifecycle) {
        lifecycles.add(lifecycle)
    }

    /**
     * Moments on the way in run after super, and moments on the way out run before super, so
     * listeners always see the fragment in its active state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycles.forEach { it.viewCreated(this, view) }
    }

    override fun onStart() {
        super.onStart()
        lifecycles.forEach { it.start(this) }
    }

    override fun onResume() {
        super.onResume()
        lifecycles.forEach { it.resume(this) }
    }

    override fun onPause() {
        lifecycles.forEach { it.pause(this) }
        super.onPause()
    }

    override fun onStop() {
        lifecycles.forEach { it.stop(this) }
        super.onStop()
    }

    override fun onDestroyView() {
        lifecycles.forEach { it.viewDestroyed(this) }
        super.onDestroyView()
    }
}
