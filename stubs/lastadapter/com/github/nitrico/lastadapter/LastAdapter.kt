/*
 * Stand-in for LastAdapter (com.github.nitrico.lastadapter), which no registry here serves: a
 * RecyclerView adapter over a list of items, each item's class mapped to a row layout. Rows are
 * inflated through DataBindingUtil and bound with setVariable(variableId, item); an ObservableList
 * is followed change by change. Only the members the app calls.
 */
package com.github.nitrico.lastadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableList
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class LastAdapter(
    private val list: List<Any>,
    private val variable: Int,
    stableIds: Boolean = false
) : RecyclerView.Adapter<Holder<ViewDataBinding>>() {

    private val types = LinkedHashMap<Class<*>, Type<*>>()
    private var attachedViews = 0

    private val listCallback = object : ObservableList.OnListChangedCallback<ObservableList<Any>>() {
        override fun onChanged(sender: ObservableList<Any>) = notifyDataSetChanged()

        override fun onItemRangeChanged(sender: ObservableList<Any>, start: Int, count: Int) =
            notifyItemRangeChanged(start, count)

        override fun onItemRangeInserted(sender: ObservableList<Any>, start: Int, count: Int) =
            notifyItemRangeInserted(start, count)

        override fun onItemRangeMoved(sender: ObservableList<Any>, from: Int, to: Int, count: Int) {
            repeat(count) { notifyItemMoved(from + it, to + it) }
        }

        override fun onItemRangeRemoved(sender: ObservableList<Any>, start: Int, count: Int) =
            notifyItemRangeRemoved(start, count)
    }

    init {
        setHasStableIds(stableIds)
    }

    fun map(clazz: Class<*>, type: Type<*>) = apply { types[clazz] = type }

    inline fun <reified T : Any, B : ViewDataBinding> map(
        layout: Int,
        noinline block: (Type<B>.() -> Unit)? = null
    ) = map(T::class.java, Type<B>(layout).apply { block?.invoke(this) })

    fun into(recyclerView: RecyclerView) = apply { recyclerView.adapter = this }

    private fun typeAt(position: Int): Type<*> = types.getValue(list[position].javaClass)

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int) = typeAt(position).layout

    override fun getItemId(position: Int) = list[position].hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<ViewDataBinding> {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context), viewType, parent, false
        )
        val holder = Holder(binding)
        binding.root.setOnClickListener {
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                typeAt(position).click(holder)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder<ViewDataBinding>, position: Int) {
        holder.binding.setVariable(variable, list[position])
        holder.binding.executePendingBindings()
        typeAt(position).bind(holder)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        if (attachedViews++ == 0) {
            (list as? ObservableList<Any>)?.addOnListChangedCallback(listCallback)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        if (--attachedViews == 0) {
            (list as? ObservableList<Any>)?.removeOnListChangedCallback(listCallback)
        }
    }
}

open class Holder<B : ViewDataBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

open class Type<B : ViewDataBinding>(val layout: Int) {
    private var onBind: ((Holder<B>) -> Unit)? = null
    private var onClick: ((Holder<B>) -> Unit)? = null

    fun onBind(action: (Holder<B>) -> Unit) = apply { onBind = action }

    fun onClick(action: (Holder<B>) -> Unit) = apply { onClick = action }

    @Suppress("UNCHECKED_CAST")
    internal fun bind(holder: Holder<*>) {
        onBind?.invoke(holder as Holder<B>)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun click(holder: Holder<*>) {
        onClick?.invoke(holder as Holder<B>)
    }
}
