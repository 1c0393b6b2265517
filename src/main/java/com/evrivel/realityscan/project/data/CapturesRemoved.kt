package com.evrivel.realityscan.project.data

/**
 * Data-source event listing removed captures. Entries may be null.
 */
data class CapturesRemoved(val captures: ArrayList<LocalCapture?>) : ProjectDataSource()
