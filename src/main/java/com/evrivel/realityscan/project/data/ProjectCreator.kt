/*
 * Names the two modes a project can be created in.
 */
package com.evrivel.realityscan.project.data

enum class ProjectCreator {
    ArMode,
    ProMode
}
