/*
 * Two-state switch; On has ordinal 0 and Off has ordinal 1.
 */
package com.evrivel.realityscan.util.analytics

enum class OnOff {
    On, Off
}
