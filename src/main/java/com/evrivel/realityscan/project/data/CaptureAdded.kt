/*
 * Project action that carries a single Capture value.
 */
package com.evrivel.realityscan.project.data

data class CaptureAdded(val capture: Capture) : LocalProjectAction()
