package com.evrivel.realityscan.util

/**
 * Selection starts cleared. Data-class equality also compares selected.
 */
data class SelectableWrapper(val item: Any?, var selected: Boolean = false)
