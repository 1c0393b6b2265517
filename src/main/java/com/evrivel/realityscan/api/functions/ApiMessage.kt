/*
 * Base message that holds its type and response class and prints as the type name.
 */
package com.evrivel.realityscan.api.functions

abstract class ApiMessage internal constructor(val type: MsgType, @Transient val responseClass: Class<out TaskResponse>) {

    override fun toString(): String {
        return type.name
    }

}
