/*
 * Records a job's id, creation Date and state string; progress stays null unless given.
 */
package com.evrivel.realityscan.api.functions

import java.util.Date

internal data class UcsJob(
    val id: String,
    val created: Date,
    val state: String,
    val progress: Float? = null
)
