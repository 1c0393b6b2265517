package com.evrivel.realityscan.util

import android.webkit.WebResourceRequest
import okhttp3.OkHttpClient
import okhttp3.Request

/** The request interceptors of a web view: each may turn a page's request into one the app sends itself. */
class HttpMethodConfig {
  val pendingItems: ArrayList<(WebResourceRequest) -> Request?> = ArrayList()
  val httpClientProvider = lazy { OkHttpClient.Builder().build() }

  companion object {
    // Matching against this set is case-sensitive, so "post" is not found. A web view hands over no
    // request body, so requests with one are never intercepted.
    val ignoredMethods = setOf("POST", "PUT", "PATCH")
  }
}
