/*
 * Outcome of aligning a capture, with NotAttempted kept apart from Fail.
 */
package com.evrivel.realityscan.project.data

enum class CaptureAlign {
    Success,
    Fail,
    NotAttempted
}
