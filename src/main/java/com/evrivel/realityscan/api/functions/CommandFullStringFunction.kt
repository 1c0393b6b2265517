/*
 * Wraps RcCommandsPayloadRequest.`toString$fullString` as a plain function that turns an RcCommand
 * into its string form.
 */
package com.evrivel.realityscan.api.functions

import com.evrivel.realityscan.api.RcCommand

object CommandFullStringFunction : (RcCommand) -> String {
    override fun invoke(p0: RcCommand): String {
        return RcCommandsPayloadRequest.`toString$fullString`(p0)
    }
}
