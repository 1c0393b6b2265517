/*
 * Pairs a set of flags with a mutable copy of the given allowed-violations map. DEFAULT_POLICY
 * starts with both empty.
 */
package app.policy

class ViolationPolicy(
    val flags: Set<*>,
    allowedViolations: Map<*, *>
) {
    val violations = allowedViolations.toMutableMap()

    companion object {
        val DEFAULT_POLICY = ViolationPolicy(emptySet<Any>(), emptyMap<Any, Any>())
    }
}
