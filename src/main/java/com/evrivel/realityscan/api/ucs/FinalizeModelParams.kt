/*
 * Turns model metadata into string-only properties, joining the lists and writing each boolean as
 * "true" or "false"; published, private and inspectable all default to true.
 */
package com.evrivel.realityscan.api.ucs

class FinalizeModelParams(
    name: String,
    description: String,
    categories: List<String>,
    tags: List<String>,
    isPublished: Boolean = true,
    isPrivate: Boolean = true,
    source: String = "realityscan",
    isInspectable: Boolean = true,
    license: String = "by",
) {
    val name: String
    val description: String
    val categories: String
    val tags: String
    val isPublished: String
    val `private`: String
    val source: String
    val isInspectable: String
    val license: String

    init {
        this.name = name
        this.description = description
        // Categories are joined with commas but tags with spaces: [a, b] becomes "a,b" versus "a
        // b".
        this.categories = categories.joinToString(",")
        this.tags = tags.joinToString(" ")
        this.isPublished = isPublished.toString()
        this.`private` = isPrivate.toString()
        this.source = source
        this.isInspectable = isInspectable.toString()
        this.license = license
    }
}
