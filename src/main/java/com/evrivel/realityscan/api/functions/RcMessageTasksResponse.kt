/*
 * Reply to a tasks query, holding the list of RcTask entries.
 */
package com.evrivel.realityscan.api.functions

class RcMessageTasksResponse(val list: List<RcTask>): TaskResponse(null)
