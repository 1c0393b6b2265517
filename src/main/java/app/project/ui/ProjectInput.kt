/*
 * Identifies a project by id. Its string form reads Input(projectId=...).
 */
package app.project.ui

data class ProjectInput(val projectId: String) {
    override fun toString() = "Input(projectId=$projectId)"
}
