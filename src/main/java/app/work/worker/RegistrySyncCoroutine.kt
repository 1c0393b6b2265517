package app.work.worker

import android.content.SharedPreferences
import m2.g_2
import app.registry.d_2
import app.registry.f

/**
 * For each node whose check accepts the current value, records a cleanup entry in
 * [result] and replaces the value with the one the node derives from its shared
 * preferences. Returns the final value.
 */
class RegistrySyncCoroutine(
    private val list: List<d_2>,
    private val result: ArrayList<g_2>
) {
    suspend operator fun invoke(seed: Any?): Any? {
        var cursor = seed
        for (node in list) {
            // Each node sees the value left by earlier matching nodes, so list order decides the
            // result.
            val matched = node.a(cursor) as Boolean
            if (matched) {
                result.add(g_2(node, null, 0))
                val raw = f(node.e.value as SharedPreferences, node.f)
                cursor = node.b.b(raw, cursor)
            }
        }
        // With an empty list or no match, the seed comes back unchanged.
        return cursor
    }
}
