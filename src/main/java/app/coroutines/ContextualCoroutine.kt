package app.coroutines

import kotlin.coroutines.CoroutineContext
import n8.e0_2

/**
 * Coroutine for a completion with a non-empty [CoroutineContext]; calls [block]
 * with [completion] as its receiver when first resumed.
 */
class ContextualCoroutine(
    superCompletion: xd.a_2,
    context: CoroutineContext,
    val block: (Any?, Any?) -> Any?,
    val completion: xd.a_2?,
) : zd.c_2(context, superCompletion) {

    var label = 0

    /**
     * Same steps as the empty-context case: the first resume runs block, the second returns its
     * result, and a third throws.
     */
    override fun o(result: Any?): Any? = when (label) {
        0 -> {
            label = 1
            e0_2.b(result)
            block(completion, this)
        }
        1 -> {
            label = 2
            e0_2.b(result)
            result
        }
        else -> error("This coroutine had already completed")
    }
}
