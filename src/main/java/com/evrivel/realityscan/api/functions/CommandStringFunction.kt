/*
 * Maps an RcCommand to a string through the same RcCommandsPayloadRequest.`toString$fullString`
 * call as CommandFullStringFunction.
 */
package com.evrivel.realityscan.api.functions

import com.evrivel.realityscan.api.RcCommand

object CommandStringFunction : (RcCommand) -> String {
    override fun invoke(p0: RcCommand): String {
        return RcCommandsPayloadRequest.`toString$fullString`(p0)
    }
}
