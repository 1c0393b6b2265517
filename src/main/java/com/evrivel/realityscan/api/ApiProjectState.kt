/*
 * Four project states: active, finalizing, finalized and failed.
 */
package com.evrivel.realityscan.api

enum class ApiProjectState {

    Active,

    Finalizing,

    Finalized,

    Failed
}
