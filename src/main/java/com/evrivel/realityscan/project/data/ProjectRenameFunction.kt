/*
 * Depending on kind, either wraps one of the project's data captures in a Capture, or renames the
 * project and saves it.
 */
package com.evrivel.realityscan.project.data

class ProjectRenameFunction(
    private val project: LocalProject,
    private val kind: Int
) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any {
        return when (kind) {
            0 -> Capture(
                project,
                arg as LocalProjectDataCapture,
                null
            )
            else -> {
                val newName = arg as String
                // The name is set before flushing so that the saved data includes the new name.
                project.name = newName
                project.flushChanges()
                Unit
            }
        }
    }
}
