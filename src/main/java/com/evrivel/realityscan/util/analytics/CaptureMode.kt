/*
 * Two capture modes, Auto with ordinal 0 and Manual with ordinal 1.
 */
package com.evrivel.realityscan.util.analytics

enum class CaptureMode {
    Auto,
    Manual,
}
