package com.elvibex.android.utils

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Base of the view delegates: every moment is optional. The context is that of the current view.
 */
open class ViewDelegate : FragmentLifecycle {
    protected lateinit var context: Context

    override fun viewCreated(fragment: Fragment, view: View) {
        context = view.context
    }

    override fun start(fragment: Fragment) {}

    override fun resume(fragment: Fragment) {}

    override fun pause(fragment: Fragment) {}

    override fun stop(fragment: Fragment) {}

    override fun viewDestroyed(fragment: Fragment) {}
}
