package com.evrivel.realityscan.sketchfab

import android.os.Bundle

/**
 * Input of [SketchfabLinkContract]: the extras that travel to the link screen and come back with its result.
 */
data class SketchfabLinkRequest(val params: Bundle?)
