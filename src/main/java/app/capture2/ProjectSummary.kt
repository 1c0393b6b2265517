/*
 * Snapshot of one project: id, creation time and state, plus an optional progress value and export
 * link, with value equality over all five fields.
 */
package app.capture2

import com.evrivel.realityscan.api.ApiProjectState
import java.util.Date

class ProjectSummary(
    @JvmField val id: String,
    @JvmField val created: Date,
    @JvmField val state: ApiProjectState,
    @JvmField val progress: Float?,
    @JvmField val exportLink: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectSummary) return false
        if (id != other.id) return false
        // Date equality compares the millisecond timestamps.
        if (created != other.created) return false
        if (state != other.state) return false
        if (progress != other.progress) return false
        // A null progress or link matches only null on the other side.
        if (exportLink != other.exportLink) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + created.hashCode()
        result = 31 * result + state.hashCode()
        // Null optional fields hash as 0, keeping hashCode consistent with equals.
        result = 31 * result + (progress?.hashCode() ?: 0)
        result = 31 * result + (exportLink?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ApiProject(id=$id, created=$created, state=$state, progress=$progress, exportLink=$exportLink)"
    }
}
