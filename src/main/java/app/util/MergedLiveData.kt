/*
 * Holds a map of source entries and one current source, and reads return the current source's
 * value or the constructor's initialValue before any source is set. Replacing the source drops the
 * old source's entry and posts a DispatchRunnable carrying this object and the new source.
 */
package app.util

import app.camera2.DispatchRunnable
import app.camera2.FactoryDispatcher
import androidx.lifecycle.d0_2
import androidx.lifecycle.e0_2
import androidx.lifecycle.f0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.vb_2
import o.SimpleArrayMap

class MergedLiveData(@JvmField val initialValue: Any?) : f0_2() {

    @JvmField var sources = SimpleArrayMap<Any, Any>()
    @JvmField val mapFunction = FactoryDispatcher(15)
    @JvmField var source: d0_2? = null
    @JvmField val snapshot: Any? = initialValue

    /**
     * Visits every entry in sources and passes each entry to a call on its own a field; g does the
     * same with a different call.
     */
    override fun h() {
        val iterator: MutableIterator<*> = sources.iterator()
        var entry: MutableMap.MutableEntry<*, *>
        while (iterator.hasNext()) {
            entry = iterator.next() as MutableMap.MutableEntry<*, *>
            val source = entry.value as e0_2
            source.a.i(source)
        }
    }

    override fun g() {
        val iterator: MutableIterator<*> = sources.iterator()
        var entry: MutableMap.MutableEntry<*, *>
        while (iterator.hasNext()) {
            entry = iterator.next() as MutableMap.MutableEntry<*, *>
            val source = entry.value as e0_2
            source.a.f(source)
        }
    }

    // Falls back to the initial value until a source has been set
    override fun d(): Any? {
        val current = this.source ?: return initialValue
        val value = current.d()
        return value
    }

    /**
     * The previous source's entry is removed from sources and, if found, gets the same call that h
     * makes, before the new source is stored and the runnable is posted through vb_2.c.
     */
    fun setSource(liveDataSource: f0_2) {
        val previous = source
        if (previous != null) {
            val removed = sources.remove(previous) as e0_2?
            if (removed != null) { removed.a.i(removed) }
        }
        source = liveDataSource
        vb_2.c(DispatchRunnable(this, 25, liveDataSource))
    }
}
