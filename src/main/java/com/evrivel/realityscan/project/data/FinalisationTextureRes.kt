/*
 * Two texture resolution options; FinalisationParams picks EightK unless told otherwise.
 */
package com.evrivel.realityscan.project.data

enum class FinalisationTextureRes {
    FourK,
    EightK
}
