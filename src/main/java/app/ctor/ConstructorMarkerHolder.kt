/*
 * Declares a class whose only constructor takes an ignored, nullable DefaultConstructorMarker.
 */
package app.ctor

import kotlin.jvm.internal.DefaultConstructorMarker

class ConstructorMarkerHolder
@Suppress("UNUSED_PARAMETER") constructor(
    m: DefaultConstructorMarker?,
)
