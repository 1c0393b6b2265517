/*
 * Holds a project id, a parent name and a parent id, with equality, hashing and text form built
 * from all three.
 */
package app.project.ui

class ProjectInput2(
    parentId: Int,
    projectId: String,
    parentName: String
) {
    @JvmField val projectId: String = projectId
    @JvmField val parentName: String = parentName
    @JvmField val parentId: Int = parentId

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectInput2) return false
        return projectId == other.projectId && parentName == other.parentName && parentId == other.parentId
    }

    override fun hashCode(): Int {
        // Fields are mixed with multiplier 31 in the order projectId, parentName, parentId, so
        // equal objects always hash alike.
        var result = projectId.hashCode()
        result = result * 31 + parentName.hashCode()
        return result * 31 + parentId.hashCode()
    }

    override fun toString(): String =
        "Input(projectId=$projectId, parentName=$parentName, parentId=$parentId)"
}
