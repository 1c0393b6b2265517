/*
 * Runs cover refreshes by mode: 0 calls prepare and then refreshes top and bottom, 1 refreshes top
 * only, and any other value refreshes bottom only.
 */
package com.evrivel.realityscan.project.data

internal suspend fun CoverRefresher.runCoverUpdate(mode: Int) {
    when (mode) {
        0 -> {
            prepare()
            refreshCovers(top = true, bottom = true)
        }
        1 -> {
            refreshCovers(top = true, bottom = false)
        }
        else -> {
            refreshCovers(top = false, bottom = true)
        }
    }
}
