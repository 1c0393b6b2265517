package com.evrivel.realityscan.util

import android.view.ViewGroup
import app.ui2.ClickHandler

abstract class CategoryAdapter : n3.y_2<n3.w0_2>() {
    var items: List<SelectableWrapper> = listOf()
    var callback: Function2<*, *, *>? = null
    var selectionMode = false
        set(value) {
            // Turning selection mode off clears every selection before the refresh.
            if (field == value) return
            field = value
            if (!value) items.forEach { it.selected = false }
            d()
        }
    var reversed = false
    val selectedCount get() = items.count { it.selected }
    val selectedIndices get() = items.withIndex().filter { it.value.selected }.map { it.index }

    open fun isReversed() = reversed

    abstract fun createBinding(parent: ViewGroup): g4.a_2
    /**
     * In reversed mode, with 5 items, position 0 maps to index 4.
     */
    fun toDataIndex(position: Int) =
        if (isReversed()) items.lastIndex - position else position

    open fun createViewHolder(parent: ViewGroup, viewType: Int) =
        BindingViewHolder(createBinding(parent))

    abstract fun bindItem(holder: BindingViewHolder, item: SelectableWrapper, position: Int)
    fun submitItems(newItems: List<Any?>) {
        // All wrappers start unselected, so earlier selections are dropped. No change is notified
        // here.
        items = newItems.map(::SelectableWrapper)
    }

    override fun a() = items.size
    override fun e(holder: n3.w0_2, position: Int) {
        // The item comes through toDataIndex, but bindItem receives the raw adapter position.
        bindItem(holder as BindingViewHolder, items[toDataIndex(position)], position)
    }

    override fun f(parent: ViewGroup, viewType: Int): n3.w0_2 {
        val holder = try {
            createViewHolder(parent, viewType)
        } catch (e: ClassCastException) {
            throw RuntimeException(
                "You must override onCreateViewHolderInstance() when using a custom ViewHolder (${this::class.simpleName}).",
                e
            )
        }
        // Every created holder gets the same click handler, whether or not createViewHolder is
        // overridden.
        holder.a.setOnClickListener(ClickHandler(this, 3, holder))
        return holder
    }

    fun setSelected(position: Int, selected: Boolean) {
        // Returns early when the state already matches, so no refresh is sent.
        if (items[position].selected == selected) return
        items[position].selected = selected
        // notify observers that the item at this adapter position changed
        a.c(toDataIndex(position))
    }

    fun toggleSelected(position: Int): Boolean {
        // A toggle always notifies and returns the new state.
        val newSelected = !items[position].selected
        items[position].selected = newSelected
        a.c(toDataIndex(position))
        return newSelected
    }
}
