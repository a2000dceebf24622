/*
 * Abstract base whose two constructors forward an optional layout resource id to
 * FragmentCustomLifecycleOwner.
 */
package com.elvibex.android.ui.base

import androidx.annotation.LayoutRes
import com.elvibex.android.utils.FragmentCustomLifecycleOwner

abstract class BaseFragment : FragmentCustomLifecycleOwner {
    constructor(@LayoutRes layoutRes: Int) : super(layoutRes)

    constructor() : super()
}
