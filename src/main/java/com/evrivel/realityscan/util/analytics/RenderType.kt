/*
 * Two render types: Color with ordinal 0 and Quality with ordinal 1.
 */
package com.evrivel.realityscan.util.analytics

enum class RenderType {
    Color,
    Quality, }
