/*
 * Converts publishing options into string fields: categories joined by commas, tags by spaces, and
 * booleans turned into "true" or "false".
 */
package com.evrivel.realityscan.api

class PublishParams(
    val name: String,
    val description: String,
    categories: List<String>,
    tags: List<String>,
    isPublished: Boolean = true,
    isPrivate: Boolean = true,
    isInspectable: Boolean = true,
    val license: String = LICENSE_CC,
) {
    /**
     * LICENSE_CC is the license default; the tag constants are ready for the tags list.
     */
    companion object {
        const val LICENSE_CC = "by"
        const val LICENSE_FSL = "free-st"

        const val TAG_NOAI = "noai"
        const val TAG_RS_MOBILE = "realityscan-mobile"
    }

    val categories = categories.joinToString(",")
    /**
     * Example: tags noai and realityscan-mobile become "noai realityscan-mobile".
     */
    val tags = tags.joinToString(" ")
    val isPublished = isPublished.toString()
    val `private` = isPrivate.toString()
    val isInspectable = isInspectable.toString()
    val source = "realityscan"
}
