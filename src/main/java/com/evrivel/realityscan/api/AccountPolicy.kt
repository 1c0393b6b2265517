package com.evrivel.realityscan.api

/*
    Various account status [policy]
 */
enum class AccountPolicy {

    Egpi,

    AgeOfMajority,
    Banned,
}
