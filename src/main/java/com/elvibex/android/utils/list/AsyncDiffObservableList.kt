package com.elvibex.android.utils.list

import androidx.databinding.ListChangeRegistry
import androidx.databinding.ObservableList
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback

/**
 * A read-only ObservableList whose content is replaced by update: the difference is worked out off
 * the main thread and applied on it, so an adapter observing the list gets item-level changes.
 */
class AsyncDiffObservableList<T : Any> : java.util.AbstractList<T>(), ObservableList<T> {

    private val registry = ListChangeRegistry()

    private val differ = AsyncListDiffer(object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) =
            registry.notifyInserted(this@AsyncDiffObservableList, position, count)

        override fun onRemoved(position: Int, count: Int) =
            registry.notifyRemoved(this@AsyncDiffObservableList, position, count)

        override fun onMoved(fromPosition: Int, toPosition: Int) =
            registry.notifyMoved(this@AsyncDiffObservableList, fromPosition, toPosition, 1)

        override fun onChanged(position: Int, count: Int, payload: Any?) =
            registry.notifyChanged(this@AsyncDiffObservableList, position, count)
    }, AsyncDifferConfig.Builder(EqualItemCallback<T>()).build())

    fun update(list: List<T>) {
        differ.submitList(list)
    }

    override val size: Int
        get() = differ.currentList.size

    override fun get(index: Int): T = differ.currentList[index]

    override fun addOnListChangedCallback(
        callback: ObservableList.OnListChangedCallback<out ObservableList<T>>
    ) {
        registry.add(callback)
    }

    override fun removeOnListChangedCallback(
        callback: ObservableList.OnListChangedCallback<out ObservableList<T>>
    ) {
        registry.remove(callback)
    }

    /**
     * Items are the same when equal, so a changed item is replaced rather than redrawn in place.
     */
    private class EqualItemCallback<T : Any> : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
    }
}
