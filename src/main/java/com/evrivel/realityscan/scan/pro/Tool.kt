/*
 * Lists four tools: Focus, Exposure, WhiteBalance and TimedCapture.
 */
package com.evrivel.realityscan.scan.pro

enum class Tool {
    Focus,
    Exposure,
    WhiteBalance,
    TimedCapture,
}
