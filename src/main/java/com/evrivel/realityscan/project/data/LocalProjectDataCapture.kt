/*
 * Holds one stored capture's metadata for Gson, using short JSON keys, while the alternate names
 * also accept longer key spellings such as imageExtension or synced.
 */
package com.evrivel.realityscan.project.data

import com.google.gson.annotations.SerializedName

/**
 * Only synced, alignAttempted and deleted are var, so these status flags can change after parsing.
 */
data class LocalProjectDataCapture(
        @SerializedName("id")
        val id: String,

        @SerializedName("ext", alternate = ["imageExtension"])
        val imageExtension: String,

        @SerializedName("ml")
        val allowMlUsage: Boolean?,

        @SerializedName("ac")
        val autoCapture: Boolean?,

        @SerializedName("rot")
        val rotation: Int?,

        @SerializedName("mask")
        val withMask: Boolean?,

        @SerializedName("raw")
        val withRaw: Boolean?,

        @SerializedName("sn", alternate = ["synced"])
        var synced: Boolean,

        @SerializedName("aa", alternate = ["alignAttempted"])
        var alignAttempted: Boolean,

        @SerializedName(value = "del", alternate = ["deleted"])
        var deleted: Boolean = false)
