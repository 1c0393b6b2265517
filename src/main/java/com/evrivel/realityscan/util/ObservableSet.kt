package com.evrivel.realityscan.util

import j2.ObservableList

/**
 * Insertion-ordered set that notifies observers only when a call changes its contents. clear is
 * the exception and always notifies.
 */
class ObservableSet : ObservableList(), MutableSet<Any?> {
    private val wrapped = LinkedHashSet<Any?>()

    override fun add(element: Any?): Boolean {
        if (wrapped.add(element)) {
            notifyChanged()
            return true
        }
        return false
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        if (wrapped.addAll(elements)) {
            notifyChanged()
            return true
        }
        return false
    }

    /**
     * Notifies even when the set is already empty.
     */
    override fun clear() {
        wrapped.clear()
        notifyChanged()
    }

    override fun remove(element: Any?): Boolean {
        return if (wrapped.remove(element)) {
            notifyChanged()
            true
        } else false
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        // toSet turns each membership test during removal into a hash lookup.
        if (wrapped.removeAll(elements.toSet())) {
            notifyChanged()
            return true
        }
        return false
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        if (wrapped.retainAll(elements.toSet())) {
            notifyChanged()
            return true
        }
        return false
    }

    override val size: Int
        get() = wrapped.size

    override fun contains(element: Any?): Boolean = wrapped.contains(element)

    override fun containsAll(elements: Collection<Any?>): Boolean = wrapped.containsAll(elements)

    override fun isEmpty(): Boolean = wrapped.isEmpty()

    /**
     * Removing through this iterator notifies nothing.
     */
    override fun iterator(): MutableIterator<Any?> = wrapped.iterator()
}
