/*
 * A LinkedHashMap, so iteration keeps insertion order, that calls notifyChange for data-binding
 * observers after mutations made through its own methods, while reads pass straight through.
 */
package com.evrivel.realityscan.util

import androidx.databinding.BaseObservable

class ObservableMap<K, V> : BaseObservable(), MutableMap<K, V> {
    private val wrapped = LinkedHashMap<K, V>()

    override fun clear() {
        wrapped.clear()
        notifyChange()
    }

    /**
     * Edits made through the entries, keys or values views change wrapped without calling
     * notifyChange.
     */
    override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = wrapped.entries

    override val keys: MutableSet<K> get() = wrapped.keys

    /**
     * Notifies even when the key already held an equal value.
     */
    override fun put(key: K, value: V): V? {
        val old = wrapped.put(key, value)
        notifyChange()
        return old
    }

    override fun putAll(from: Map<out K, V>) {
        wrapped.putAll(from)
        notifyChange()
    }

    override fun remove(key: K): V? {
        // A key mapped to null is removed, but because remove then returns null, no change is
        // reported.
        wrapped.remove(key)?.let {
            notifyChange()
            return it
        }
        return null
    }

    override val size: Int get() = wrapped.size

    override val values: MutableCollection<V> get() = wrapped.values

    override fun remove(key: K, value: V): Boolean {
        if (wrapped.remove(key, value)) {
            notifyChange()
            return true
        }
        return false
    }

    override fun containsKey(key: K): Boolean = wrapped.containsKey(key)

    override fun containsValue(value: V): Boolean = wrapped.containsValue(value)

    override fun get(key: K): V? = wrapped.get(key)

    override fun isEmpty(): Boolean = wrapped.isEmpty()
}
