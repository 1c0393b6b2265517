package com.evrivel.realityscan.util

import com.evrivel.realityscan.project.data.LazyValueSupplier

class HttpMethodConfig {
  val pool: ArrayList<Any?> = ArrayList()
  val lock = ud.g_2.b(LazyValueSupplier(4))

  companion object {
    // Matching against this set is case-sensitive, so "post" is not found.
    val methodsWithBody = setOf("POST", "PUT", "PATCH")
  }
}
