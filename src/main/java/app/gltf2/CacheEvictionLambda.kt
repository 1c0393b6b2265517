/*
 * Records that cacheSlot is in use for a set of files, keeps a stored count of installed sets and
 * evicts one entry when that count hits its limit. If cacheSlot is already current, it is added to
 * the set under setOfFilesIndex only when store finds a key with that prefix whose name differs
 * from file. Otherwise the slot is added to that set and becomes current, and the count rises by
 * one. Sets are never edited in place: a modified copy is written back, and shared updates lock on
 * store.
 */
package app.gltf2

import app.install.InstallStore
import com.google.android.gms.internal.mlkit_vision_face_bundled.ge_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.ye
import work.Prefs
import work.Key

class CacheEvictionLambda(
    val store: InstallStore,
    val cacheSlot: String,
    val file: String,
    val setOfFilesIndex: Key,
) : Function1<Prefs, Any?> {
    override fun invoke(prefs: Prefs): Any? {
        val currentSlotFile = ge_2.a(prefs, InstallStore.currentSlotForSetOfFiles, "") as String
        if (currentSlotFile == cacheSlot) {
            val key = store.getKeyWithPrefix(prefs, cacheSlot)
            if (key != null) {
                if (key.name != file) {
                    synchronized(store) {
                        store.stillHaveNeed(prefs, cacheSlot)
                        val currentSlot = ge_2.a(prefs, setOfFilesIndex, HashSet<String>()) as Collection<String>
                        val newSlot = HashSet(currentSlot)
                        newSlot.add(cacheSlot)
                        prefs[setOfFilesIndex] = newSlot
                    }
                }
            }
        } else {
            var count = ge_2.a(prefs, InstallStore.installedSetsCount, 0L) as Long
            // Eviction runs only when the count read is exactly 29. The count is read again under
            // the lock, lowered by one after the removal and raised again below, so it ends at 29.
            if (count + 1L == 30L) {
                // Limit reached: remove the lowest-ordered entry across all stored sets
                synchronized(store) {
                    val currentCount = ge_2.a(prefs, InstallStore.installedSetsCount, 0L) as Long
                    var oldestKey = ""
                    var oldestSet: Set<String> = HashSet()
                    var oldest: String? = null
                    for (entry in prefs.asMap().entries) {
                        val value = entry.value
                        if (value is Set<*>) {
                            val keys = value as Set<String>
                            for (file in keys) {
                                // Finds the smallest string by compareTo across every Set value in
                                // prefs. On ties the first one found is kept, and its entry key
                                // decides which set is rewritten.
                                if (oldest == null || oldest.compareTo(file) > 0) {
                                    oldestKey = entry.key.name
                                    oldestSet = keys
                                    oldest = file
                                }
                            }
                        }
                    }
                    val currentSlot = HashSet(oldestSet)
                    if (oldest != null) {
                        currentSlot.remove(oldest)
                    }
                    prefs[ye.a(oldestKey)] = currentSlot
                    count = currentCount - 1L
                    prefs[InstallStore.installedSetsCount] = count
                }
            }

            val currentSlot = HashSet(ge_2.a(prefs, setOfFilesIndex, HashSet<String>()) as Collection<String>)
            currentSlot.add(cacheSlot)
            prefs[setOfFilesIndex] = currentSlot
            prefs[InstallStore.installedSetsCount] = count + 1L
            prefs[InstallStore.currentSlotForSetOfFiles] = cacheSlot
        }
        return null
    }
}
