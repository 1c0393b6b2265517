/*
 * Describes one file by name, id, hash and byte length, as plain immutable fields with equality,
 * hashing and a readable text form built from all four.
 */
package app.capture2

class ApiFile(@JvmField val name: String,
              @JvmField val id: String,
              @JvmField val hash: String,
              @JvmField val length: Long) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiFile) return false
        if (name != other.name) return false
        if (id != other.id) return false
        if (hash != other.hash) return false
        if (length != other.length) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + hash.hashCode()
        // Long.hashCode folds the high and low 32 bits together, so lengths past the Int range
        // still change the hash.
        result = 31 * result + length.hashCode()
        return result
    }

    override fun toString() = buildString {
        append("ApiFile(name=")
        append(name)
        append(", id=")
        append(id)
        append(", hash=")
        append(hash)
        append(", length=")
        append(length)
        append(")")
    }
}
