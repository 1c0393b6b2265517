/*
 * Pairs an adapter item's data with a mutable selection flag.
 */
package com.evrivel.realityscan.util

data class ListItem(val data: Any?, var selected: Boolean = false)
