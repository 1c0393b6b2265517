package com.evrivel.realityscan.project.data

/**
 * Data-source event listing removed captures.
 */
data class CapturesRemoved(val captures: List<Capture>) : LocalProjectAction()
