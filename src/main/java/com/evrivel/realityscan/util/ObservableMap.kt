package com.evrivel.realityscan.util

import j2.ObservableList

/**
 * Observers are notified on put, putAll, remove and clear. Edits made through the entries, keys or
 * values views go straight to the wrapped map and notify nothing.
 */
class ObservableMap : ObservableList(), MutableMap<Any?, Any?> {
    private val wrapped = LinkedHashMap<Any?, Any?>()

    /**
     * Notifies even when the map is already empty.
     */
    override fun clear() {
        wrapped.clear()
        notifyChanged()
    }

    override val entries: MutableSet<MutableMap.MutableEntry<Any?, Any?>> get() = wrapped.entries

    override val keys: MutableSet<Any?> get() = wrapped.keys

    override fun put(key: Any?, value: Any?): Any? {
        val old = wrapped.put(key, value)
        notifyChanged()
        return old
    }

    override fun putAll(from: Map<out Any?, Any?>) {
        wrapped.putAll(from)
        notifyChanged()
    }

    override fun remove(key: Any?): Any? {
        // Notifies only when a non-null value comes back. Removing a key mapped to null therefore
        // stays silent.
        wrapped.remove(key)?.let {
            notifyChanged()
            return it
        }
        return null
    }

    override val size: Int get() = wrapped.size

    override val values: MutableCollection<Any?> get() = wrapped.values

    override fun remove(key: Any?, value: Any?): Boolean {
        if (wrapped.remove(key, value)) {
            notifyChanged()
            return true
        }
        return false
    }

    override fun containsKey(key: Any?): Boolean = wrapped.containsKey(key)

    override fun containsValue(value: Any?): Boolean = wrapped.containsValue(value)

    override fun get(key: Any?): Any? = wrapped.get(key)

    override fun isEmpty(): Boolean = wrapped.isEmpty()
}
