package com.evrivel.realityscan.project.data

/**
 * Data-source event listing changed captures.
 */
data class CapturesChanged(val captures: List<Capture>) : LocalProjectAction()
