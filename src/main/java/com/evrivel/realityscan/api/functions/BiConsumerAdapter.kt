/*
 * Wraps a callback as a Java BiConsumer that passes both arguments through unchanged, and both
 * public constructors forward calls the same way.
 */
package com.evrivel.realityscan.api.functions

import java.util.function.BiConsumer

class BiConsumerAdapter private constructor(private val index: Int, function: RcCallbackFunction) : BiConsumer<Any?, Any?> {

    private val function: (Any?, Any?) -> Unit = function


    constructor(function: RcCallbackFunction) : this(0, function)


    constructor(function: RcCallbackFunction, extra: Byte) : this(1, function)

    override fun accept(a: Any?, b: Any?) {
        function.invoke(a, b)
    }

}
