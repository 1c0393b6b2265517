package com.evrivel.realityscan.scan

// Outcome of a scan activity
enum class Output {
    None,
    Processed,
    DraftSaved,
}
