/*
 * Wraps a LinkedHashSet, keeping insertion order, and calls notifyChange so data-binding observers
 * refresh when a mutating method changes the contents. add, addAll, remove, removeAll and
 * retainAll stay silent when nothing changed.
 */
package com.evrivel.realityscan.util

import androidx.databinding.BaseObservable

class ObservableSet<E> : BaseObservable(), MutableSet<E> {
    private val wrapped = LinkedHashSet<E>()

    override fun add(element: E): Boolean {
        if (wrapped.add(element)) {
            notifyChange()
            return true
        }
        return false
    }

    override fun addAll(elements: Collection<E>): Boolean {
        if (wrapped.addAll(elements)) {
            notifyChange()
            return true
        }
        return false
    }

    /**
     * Notifies even when the set was already empty.
     */
    override fun clear() {
        wrapped.clear()
        notifyChange()
    }

    override fun remove(element: E): Boolean {
        return if (wrapped.remove(element)) {
            notifyChange()
            true
        } else false
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        // The argument is copied to a set first, so each membership test during removal is a hash
        // lookup rather than a scan of a list.
        if (wrapped.removeAll(elements.toSet())) {
            notifyChange()
            return true
        }
        return false
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        if (wrapped.retainAll(elements.toSet())) {
            notifyChange()
            return true
        }
        return false
    }

    override val size: Int
        get() = wrapped.size

    override fun contains(element: E): Boolean = wrapped.contains(element)

    override fun containsAll(elements: Collection<E>): Boolean = wrapped.containsAll(elements)

    override fun isEmpty(): Boolean = wrapped.isEmpty()

    /**
     * Removal through this iterator bypasses notifyChange.
     */
    override fun iterator(): MutableIterator<E> = wrapped.iterator()
}
