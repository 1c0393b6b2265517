/*
 * Message kinds an ApiMessage can carry, with lowercase constant names.
 */
package com.evrivel.realityscan.api.functions

enum class MsgType {
    status,
    tasks,
    download,
    commandBatch
}
