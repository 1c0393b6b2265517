package callbacks

/** A callback of three values; what they are depends on the one who calls it (see its implementations). */
fun interface SessionAction {
    fun apply(a: Any?, b: Any?, c: Any?): Any?
}
