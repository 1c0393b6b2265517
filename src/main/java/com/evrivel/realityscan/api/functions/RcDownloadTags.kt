/*
 * Download tags: each flag is "true" or "false" for whether the tag is in the set, plus a required
 * output type.
 */
package com.evrivel.realityscan.api.functions

import java.util.EnumSet

class RcDownloadTags(
    tags: EnumSet<Tag>,
    val outputType: String
) {
    val forCpuInstance = tags.contains(Tag.Cpu).toString()
    val forFinalizer = tags.contains(Tag.Finalizer).toString()
    val forMesher = tags.contains(Tag.Mesher).toString()
    val forML = tags.contains(Tag.ML).toString()
}
