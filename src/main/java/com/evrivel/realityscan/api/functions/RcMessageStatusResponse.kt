/*
 * Status reply giving a process ID and a float progress value.
 */
package com.evrivel.realityscan.api.functions

class RcMessageStatusResponse(val processID: Int, val progress: Float) :
    TaskResponse(null)
