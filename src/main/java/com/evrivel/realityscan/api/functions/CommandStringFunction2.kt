package com.evrivel.realityscan.api.functions

import com.evrivel.realityscan.api.RcCommand

/**
 * Renders a command as its full string for a payload request.
 */
object CommandStringFunction2 : (RcCommand) -> String {
    /**
     * Lets the full-string renderer be passed wherever a (RcCommand) -> String is expected.
     */
    override fun invoke(rcCommand: RcCommand): String {
        return RcCommandsPayloadRequest.fullString(rcCommand)
    }
}
