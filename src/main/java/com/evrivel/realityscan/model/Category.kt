package com.evrivel.realityscan.model

/**
 * A category.
 */
data class Category(
    /**
     * ID of entity.
     */
    val uid: String,
    /**
     * Name of this category.
     */
    val name: String,
    /**
     * Slug of this category.
     */
    val slug: String,
)
{
    /**
     * Equality and hash use only uid, so categories with the same uid but different names or slugs
     * are equal.
     */
    override fun equals(other: Any?): Boolean =
        (this === other) || javaClass == other?.javaClass && uid == (other as Category).uid

    override fun hashCode(): Int = uid.hashCode()

    override fun toString(): String = name
}
