package com.evrivel.realityscan.util.ext

/**
 * `Lower` rounds down.
 * `Upper` rounds up.
 * For an odd item count both pick the same middle value.
 * `Average` has no single index and must be handled by the caller.
 */
enum class MedianType {
    Lower,
    Upper,
    Average;

    /**
     * For 4 items Lower gives 1 and Upper gives 2. For 0 items both give 0, which is not a valid
     * index.
     */
    fun indexFor(itemCount: Int): Int {
        return when (this) {
            Lower -> (itemCount - 1) / 2
            Upper -> itemCount / 2
            Average -> throw IllegalArgumentException("Average median requires special handling for even sized lists")
        }
    }
}
