package com.evrivel.realityscan.view

/**
 * Has no state and only scopes Operation.
 */
class ChipInput {
    /** Whether a chip is being added or removed. */
    enum class Operation {
        Add,
        Remove,
    }
}
