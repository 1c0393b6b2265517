/*
 * The two ways to leave the tutorial: Close or Skip.
 */
package com.evrivel.realityscan.util.analytics

enum class ExitTutorialAction {
    Close,
    Skip,
}
