/*
 * Four scanning modes, with ordinals following the order Ask, AR, Pro, Object.
 */
package com.evrivel.realityscan.util.analytics

enum class ScanningMode {
    Ask,
    AR,
    Pro,
    Object,
}
