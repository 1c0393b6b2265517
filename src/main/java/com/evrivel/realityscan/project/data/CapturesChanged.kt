package com.evrivel.realityscan.project.data

/**
 * Data-source event listing changed captures. Entries may be null.
 */
data class CapturesChanged(val captures: ArrayList<LocalCapture?>) : ProjectDataSource()
