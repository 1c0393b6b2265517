/*
 * Holds a user's rating of a project, with flags for specific problems.
 */
package com.evrivel.realityscan.project.data

data class ProjectRating(
    val id: String,
    val positive: Boolean,
    val partsMissing: Boolean = false,
    val poorQuality: Boolean = false,
    val textureWrong: Boolean = false,
)
