/*
 * An expansion setting takes one of two values, Expanded or Hidden.
 */
package com.evrivel.realityscan.util.analytics

enum class ExpansionSetting {
    Expanded,
    Hidden,
}
