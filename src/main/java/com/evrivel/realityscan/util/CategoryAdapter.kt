package com.evrivel.realityscan.util

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class CaptureListAdapter : RecyclerView.Adapter<ItemViewHolder>() {
    var items: List<ListItem> = listOf()
    /** Called with the tapped item's data and its index in [items]. */
    var listener: Function2<Any?, Int, Any?>? = null
    var selectionMode = false
        set(value) {
            // Turning selection mode off clears every selection before the refresh.
            if (field == value) return
            field = value
            if (!value) items.forEach { it.selected = false }
            notifyDataSetChanged()
        }
    var reversed = false
    fun selectedCount() = items.count { it.selected }
    fun selectedPositions() = items.withIndex().filter { it.value.selected }.map { it.index }

    open fun isReversed() = reversed

    abstract fun onCreateItemViewHolder(parent: ViewGroup): ViewBinding
    /**
     * In reversed mode, with 5 items, position 0 maps to index 4.
     */
    fun itemIndex(position: Int) =
        if (isReversed()) items.lastIndex - position else position

    /** The data of the item shown at this adapter position. */
    fun getItem(position: Int) = items[itemIndex(position)].data

    abstract fun bindItem(viewHolder: ItemViewHolder, item: ListItem, position: Int)
    @JvmName("submitItems")
    fun setItems(newItems: List<Any?>) {
        // All wrappers start unselected, so earlier selections are dropped. No change is notified
        // here.
        items = newItems.map(::ListItem)
    }

    override fun getItemCount() = items.size
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The item comes through itemIndex, but bindItem receives the raw adapter position.
        bindItem(holder, items[itemIndex(position)], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val holder = try {
            ItemViewHolder(onCreateItemViewHolder(parent))
        } catch (e: ClassCastException) {
            throw RuntimeException(
                "You must override onCreateViewHolderInstance() when using a custom ViewHolder (${this::class.simpleName}).",
                e
            )
        }
        // Every created holder gets the same click handler, whether or not onCreateViewHolder is
        // overridden.
        holder.itemView.setOnClickListener {
            listener?.let { listener ->
                val position = holder.bindingAdapterPosition.takeIf { it != -1 } ?: return@let
                val secondPosition = holder.absoluteAdapterPosition.takeIf { it != -1 } ?: return@let
                listener.invoke(items[itemIndex(position)].data, itemIndex(secondPosition))
            }
        }
        return holder
    }

    fun setSelected(position: Int, selected: Boolean) {
        // Returns early when the state already matches, so no refresh is sent.
        if (items[position].selected == selected) return
        items[position].selected = selected
        // notify observers that the item at this adapter position changed
        notifyItemChanged(itemIndex(position))
    }

    fun toggleSelection(position: Int): Boolean {
        // A toggle always notifies and returns the new state.
        val newSelected = !items[position].selected
        items[position].selected = newSelected
        notifyItemChanged(itemIndex(position))
        return newSelected
    }
}
