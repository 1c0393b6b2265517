package com.evrivel.realityscan.api

/**
 * End user licence agreement.
 * @param title Title of the EULA.
 * @param body Body text of the EULA.
 * @param description Short description.
 * @param version Version of the resource.
 */
data class Eula(
    val title: String,
    val body: String,
    val description: String,
    val version: Int,
)
