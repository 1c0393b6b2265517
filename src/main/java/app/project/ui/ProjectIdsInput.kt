package app.project.ui

/** Input holding the project ids. */
data class ProjectIdsInput(val projectIds: List<String>)
