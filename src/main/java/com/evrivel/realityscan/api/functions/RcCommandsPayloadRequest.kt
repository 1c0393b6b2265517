/*
 * Sends a batch of RcCommands as a commandBatch message. toString keeps log output short for long
 * batches: up to 20 commands print in full, and longer lists print the first and last ten in full
 * with the middle counted per command name.
 */
package com.evrivel.realityscan.api.functions

import com.evrivel.realityscan.api.RcCommand

class RcCommandsPayloadRequest(
    val commands: List<RcCommand>
) : ApiMessage(MsgType.commandBatch, RcCommandsPayloadResponse::class.java) {

    override fun toString(): String = buildString {
        append(super.toString())
        append(" [")
        // With exactly 20 commands, every command prints as name(args).
        if (commands.size <= FULL_LIST_LIMIT) {
            commands.joinTo(this) { commandFullString(it) }
        } else {
            // First and last commands in full, the ones in between counted by name
            commands.asSequence()
                .take(EDGE_COMMANDS_COUNT)
                .joinTo(this) { commandFullString(it) }

            // The middle slice has size minus 20 items. For 25 commands, items 11 to 15 are
            // grouped, giving text such as "3x A, 2x B".
            val otherCommandsMap = commands.asSequence()
                .drop(EDGE_COMMANDS_COUNT)
                .take(commands.size - FULL_LIST_LIMIT)
                .groupingBy { it.name }
                .eachCount()

            // The prefix and postfix supply the ", " separators between the counted group and the
            // full commands on either side.
            otherCommandsMap.asSequence()
                .joinTo(this, prefix = ", ", postfix = ", ") { formatEntry(it) }

            val lastCommands = commands.takeLast(EDGE_COMMANDS_COUNT)
            lastCommands.joinTo(this) { commandFullString(it) }
        }
        append("]")
    }

    private companion object {
        fun formatEntry(entry: Map.Entry<RcCommand.Cmd, Int>): String {
            val (name, count) = entry
            return "${count}x ${name.name}"
        }

        fun commandFullString(command: RcCommand) =
            "${command.name.name}(${command.args.joinToString()})"

        /**
         * The limit must stay twice EDGE_COMMANDS_COUNT so the head, middle and tail cover the
         * list exactly once.
         */
        const val FULL_LIST_LIMIT = 20
        const val EDGE_COMMANDS_COUNT = 10
    }
}
