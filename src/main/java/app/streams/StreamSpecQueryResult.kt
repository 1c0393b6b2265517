/*
 * Pairs the stream specs from a query with the highest supported frame rate.
 */
package app.streams

data class StreamSpecQueryResult(
    val streamSpecs: Map<*, *>,
    val maxSupportedFrameRate: Int
)
