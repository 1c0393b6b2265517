/*
 * Three guidance severity levels, declared as Default, Warning, Important.
 */
package com.evrivel.realityscan.scan

enum class GuidanceSeverity {
    Default,
    Warning,
    Important,
}
