package app.coroutines

import n8.e0_2

/**
 * Coroutine for a completion with an empty context; calls [block] with
 * [completion2] as its receiver when first resumed.
 */
class UndispatchedCoroutine(
    val block: (Any?, Any?) -> Any?,
    completion: xd.a_2,
    val completion2: xd.a_2?,
) : zd.g_2(completion) {

    var label = 0

    /**
     * label moves 0 to 1 to 2: the first resume runs block, the second returns its result, and any
     * later one throws.
     */
    override fun o(result: Any?): Any? {
        when (label) {
            0 -> {
                // Set before block runs, so a second resume returns the result instead of running
                // block again.
                label = 1
                e0_2.b(result)
                return block(completion2, this)
            }
            1 -> {
                label = 2
                e0_2.b(result)
                return result
            }
            else -> error("This coroutine had already completed")
        }
    }
}
