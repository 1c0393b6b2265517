/*
 * Account profile whose fields are all nullable, plus two account-type string constants, BASIC and
 * PRO.
 */
package com.evrivel.realityscan.sketchfab

data class SketchfabAccount(
    val uid: String?,
    val username: String?,
    val displayName: String?,
    val account: String?,
    val profileUrl: String?,
    val isLimited: Boolean?,
) {
    companion object {
        const val BASIC = "basic"
        const val PRO = "pro"
    }
}
