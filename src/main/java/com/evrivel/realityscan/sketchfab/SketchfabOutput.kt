/*
 * Pairs a token with an optional Bundle of extra parameters.
 */
package com.evrivel.realityscan.sketchfab

import android.os.Bundle

data class SketchfabOutput (
    val token: String,
    val params: Bundle?
)
{
    override fun toString(): String = "Output(token=$token, params=$params)"
}
