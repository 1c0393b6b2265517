/*
 * Holds session-join flags to be serialized with Gson.
 */
package com.evrivel.realityscan.api.functions

import com.google.gson.annotations.SerializedName

class JoinSessionOptions(splitInstances: Boolean, noDefaultMesher: Boolean) {
    /**
     * Booleans are stored as the strings "true" or "false" under snake_case keys, e.g.
     * split_instances: "true".
     */
    @SerializedName("split_instances")
    val splitInstances: String = splitInstances.toString()

    @SerializedName("no_default_mesher")
    val noDefaultMesher: String = noDefaultMesher.toString()
}
