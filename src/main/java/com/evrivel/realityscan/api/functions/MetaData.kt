/*
 * Turns a tag set into per-tag flags, with optional input and output types.
 */
package com.evrivel.realityscan.api.functions

import java.util.EnumSet

class MetaData(
    tags: EnumSet<Tag>,
    val inputType: String? = null,
    val outputType: String? = null
) {
    /**
     * Each flag is the string "true" or "false" for whether the tag is present, and the set itself
     * is not kept.
     */
    val forCpuInstance = tags.contains(Tag.Cpu).toString()
    val forFinalizer = tags.contains(Tag.Finalizer).toString()
    val forMesher = tags.contains(Tag.Mesher).toString()
    val forML = tags.contains(Tag.ML).toString()
}
